/*
 * Checks that PaymentService rejects a channel with no registered handler, throwing PayException
 * with a message that names the channel.
 */
package io.gitee.putaoo.easypay;

import static org.assertj.core.api.Assertions.assertThatThrownBy;

import io.gitee.putaoo.easypay.constant.PayChannel;
import io.gitee.putaoo.easypay.domain.PayRequest;
import io.gitee.putaoo.easypay.exception.PayException;
import io.gitee.putaoo.easypay.service.PaymentService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.TestPropertySource;

/**
 * easy.pay.wxpay.enable=false overrides the file, so no WXPAY handler is available to the service.
 */
@SpringBootTest
@TestPropertySource(locations = "file:stubs/application.properties", properties = "easy.pay.wxpay.enable=false")
class UnsupportedChannelTest {

    @Autowired
    PaymentService paymentService;

    @Test
    void channelWithoutHandlerIsRejected() {
        // The message is the fixed text followed by the channel's name.
        assertThatThrownBy(() -> paymentService.create4page(PayRequest.builder().orderNo("W-off").orderAmount(1L).build(), PayChannel.WXPAY))
                .isInstanceOf(PayException.class)
                .hasMessage("不支持的支付方式 微信支付");
    }
}
