package io.gitee.putaoo.easypay;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.github.wxpay.sdk.WXPayUtil;

import io.gitee.putaoo.easypay.config.WxPayProperties;
import io.gitee.putaoo.easypay.constant.PayChannel;
import io.gitee.putaoo.easypay.constant.TradeStatus;
import io.gitee.putaoo.easypay.domain.CallbackResponse;
import io.gitee.putaoo.easypay.exception.PayException;
import io.gitee.putaoo.easypay.service.PaymentService;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.TestPropertySource;

@SpringBootTest
@TestPropertySource(locations = "file:stubs/application.properties")
class WxpayTest {

    @Autowired
    PaymentService paymentService;

    @Autowired
    WxPayProperties wxPayProperties;

    @Test
    void callbackMapsSignedXmlAndRejectsBadSign() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("return_code", "SUCCESS");
        data.put("result_code", "SUCCESS");
        data.put("out_trade_no", "W-notify");
        data.put("transaction_id", "4200000001");
        data.put("total_fee", "1999");
        data.put("openid", "o-buyer");
        data.put("attach", "extra");
        data.put("time_end", "20261217100000");
        String xml = WXPayUtil.generateSignedXml(data, wxPayProperties.getConfig().getMchKey());

        CallbackResponse response = paymentService.callback(xmlRequest(xml), PayChannel.WXPAY);
        assertThat(response.getTradeNo()).isEqualTo("W-notify");
        assertThat(response.getThirdTradeNo()).isEqualTo("4200000001");
        assertThat(response.getAmount()).isEqualTo(1999L);
        assertThat(response.getBuyerId()).isEqualTo("o-buyer");
        assertThat(response.getContent()).isEqualTo("extra");
        assertThat(response.getTradePaymentTime()).isEqualTo("2026-12-17 10:00:00");
        assertThat(response.getTradeStatus()).isEqualTo(TradeStatus.SUCCESS);

        String tampered = xml.replace("1999", "1");
        assertThatThrownBy(() -> paymentService.callback(xmlRequest(tampered), PayChannel.WXPAY)).isInstanceOf(PayException.class);
    }

    private static MockHttpServletRequest xmlRequest(String xml) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/notify/wxpay");
        request.setContent(xml.getBytes(StandardCharsets.UTF_8));
        return request;
    }
}
