package io.gitee.putaoo.easypay;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.fastjson.JSONObject;
import com.alipay.api.internal.util.AlipaySignature;

import io.gitee.putaoo.easypay.config.AlipayProperties;
import io.gitee.putaoo.easypay.constant.PayChannel;
import io.gitee.putaoo.easypay.constant.TradeStatus;
import io.gitee.putaoo.easypay.domain.CallbackResponse;
import io.gitee.putaoo.easypay.domain.PayRequest;
import io.gitee.putaoo.easypay.exception.PayException;
import io.gitee.putaoo.easypay.service.PaymentService;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.TestPropertySource;
import org.springframework.web.util.UriComponentsBuilder;

@SpringBootTest
@TestPropertySource(locations = "file:stubs/application.properties")
class AlipayTest {

    @Autowired
    PaymentService paymentService;

    @Autowired
    AlipayProperties alipayProperties;

    @Test
    void create4pageReturnsSignedPayUrl() throws Exception {
        String payUrl = paymentService.create4page(PayRequest.builder().orderNo("A-page").orderAmount(1999L)
                .subject("book").timeExpire(System.currentTimeMillis() + 600_000).build(), PayChannel.ALIPAY).getPayUrl();

        assertThat(payUrl).startsWith("https://openapi.alipay.com/gateway.do?");
        Map<String, String> params = new HashMap<>();
        UriComponentsBuilder.fromHttpUrl(payUrl).build().getQueryParams().toSingleValueMap()
                .forEach((name, value) -> params.put(name, URLDecoder.decode(value, StandardCharsets.UTF_8)));
        JSONObject bizContent = JSONObject.parseObject(params.get("biz_content"));
        assertThat(bizContent.getString("out_trade_no")).isEqualTo("A-page");
        assertThat(bizContent.getString("total_amount")).isEqualTo("19.99");
        assertThat(AlipaySignature.rsaCheckV2(params, alipayProperties.getPublicKey(), "UTF-8", "RSA2")).isTrue();
    }

    @Test
    void callbackMapsSignedNotificationAndRejectsTamperedOne() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("notify_time", "2026-12-17 10:00:00");
        params.put("trade_status", "TRADE_SUCCESS");
        params.put("out_trade_no", "A-notify");
        params.put("trade_no", "2026121722001");
        params.put("total_amount", "19.99");
        params.put("buyer_id", "2088000000000001");
        params.put("sign_type", "RSA2");
        params.put("sign", AlipaySignature.rsaSign(AlipaySignature.getSignCheckContentV1(params),
                alipayProperties.getConfig().getPrivateKey(), "UTF-8", "RSA2"));
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setParameters(params);

        CallbackResponse response = paymentService.callback(request, PayChannel.ALIPAY);
        assertThat(response.getTradeNo()).isEqualTo("A-notify");
        assertThat(response.getThirdTradeNo()).isEqualTo("2026121722001");
        assertThat(response.getAmount()).isEqualTo(1999L);
        assertThat(response.getBuyerId()).isEqualTo("2088000000000001");
        assertThat(response.getTradeStatus()).isEqualTo(TradeStatus.SUCCESS);

        request.setParameter("total_amount", "0.01");
        assertThatThrownBy(() -> paymentService.callback(request, PayChannel.ALIPAY)).isInstanceOf(PayException.class);
    }
}
