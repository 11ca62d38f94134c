/*
 * Runs PaymentService for the ALIPAY channel against the gateway configured in
 * stubs/application.properties. It covers the page-pay URL and its RSA2 signature, order queries
 * before and after payment, closing, refunds with their query, sandbox separation and notification
 * verification. A trade is created by opening its pay URL through Buyer and paid by following the
 * link on that page. Each test uses its own order numbers. Amounts are in fen on the library side
 * and in yuan on the gateway side.
 */
package io.gitee.putaoo.easypay;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.fastjson.JSONObject;
import com.alipay.api.internal.util.AlipaySignature;

import io.gitee.putaoo.easypay.constant.PayChannel;
import io.gitee.putaoo.easypay.constant.TradeStatus;
import io.gitee.putaoo.easypay.constant.RefundStatus;
import io.gitee.putaoo.easypay.domain.CallbackResponse;
import io.gitee.putaoo.easypay.domain.CloseOrderRequest;
import io.gitee.putaoo.easypay.domain.FindOrderRequest;
import io.gitee.putaoo.easypay.domain.FindOrderResponse;
import io.gitee.putaoo.easypay.domain.FindRefundRequest;
import io.gitee.putaoo.easypay.domain.FindRefundResponse;
import io.gitee.putaoo.easypay.domain.PayRequest;
import io.gitee.putaoo.easypay.domain.RefundRequest;
import io.gitee.putaoo.easypay.domain.RefundResponse;
import io.gitee.putaoo.easypay.exception.PayException;
import io.gitee.putaoo.easypay.service.PaymentService;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.TestPropertySource;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Starts the whole application with the properties file from the stubs directory, resolved against
 * the working directory.
 */
@SpringBootTest
@TestPropertySource(locations = "file:stubs/application.properties")
class AlipayTest {

    @Autowired
    PaymentService paymentService;

    /** The merchant's public key, as the gateway holds it. */
    @Value("${stand-in.alipay.app-public-key}")
    String appPublicKey;

    /** The gateway's private key, which signs notifications. */
    @Value("${stand-in.alipay.private-key}")
    String gatewayPrivateKey;

    @Test
    void create4pageReturnsSignedPayUrl() throws Exception {
        // 600_000 ms puts the expiry ten minutes ahead.
        String payUrl = paymentService.create4page(PayRequest.builder().orderNo("A-page").orderAmount(1999L)
                .subject("book").timeExpire(System.currentTimeMillis() + 600_000).build(), PayChannel.ALIPAY).getPayUrl();

        assertThat(payUrl).startsWith("https://openapi.alipay.com/gateway.do?");
        Map<String, String> params = new HashMap<>();
        // Query values are URL-decoded first, because the signature covers the plain parameter
        // values.
        UriComponentsBuilder.fromHttpUrl(payUrl).build().getQueryParams().toSingleValueMap()
                .forEach((name, value) -> params.put(name, URLDecoder.decode(value, StandardCharsets.UTF_8)));
        JSONObject bizContent = JSONObject.parseObject(params.get("biz_content"));
        assertThat(bizContent.getString("out_trade_no")).isEqualTo("A-page");
        // 1999 fen is sent as the yuan string "19.99".
        assertThat(bizContent.getString("total_amount")).isEqualTo("19.99");
        // Verifies with the merchant public key, so it passes only if the service signed with the
        // matching private key.
        assertThat(AlipaySignature.rsaCheckV2(params, appPublicKey, "UTF-8", "RSA2")).isTrue();
    }

    /** Opens the pay URL of a new trade, which creates it on the gateway, and returns that page. */
    private String openTrade(String orderNo, boolean sandbox) throws Exception {
        // Opening the URL is what creates the trade on the gateway, so find, close and refund have
        // a trade to act on.
        return Buyer.open(paymentService.create4page(PayRequest.builder().orderNo(orderNo).orderAmount(1999L).subject("book")
                .timeExpire(System.currentTimeMillis() + 600_000).sandbox(sandbox).build(), PayChannel.ALIPAY).getPayUrl());
    }

    private FindOrderResponse find(String orderNo, boolean sandbox) {
        FindOrderRequest request = new FindOrderRequest();
        request.setOrderNo(orderNo);
        request.setSandbox(sandbox);
        return paymentService.find(request, PayChannel.ALIPAY);
    }

    @Test
    void findReportsUnpaidThenPaidTrade() throws Exception {
        String page = openTrade("A-find", false);
        FindOrderResponse unpaid = find("A-find", false);
        assertThat(unpaid.getTradeStatus()).isEqualTo(TradeStatus.UN_PAY);
        // No finish time exists until the buyer pays.
        assertThat(unpaid.getFinishTime()).isNull();

        // Follows the pay link on the page that was returned when the trade was opened.
        Buyer.payOnPage(page);
        FindOrderResponse paid = find("A-find", false);
        assertThat(paid.getTradeStatus()).isEqualTo(TradeStatus.SUCCESS);
        // The gateway's yuan amount comes back as 1999 fen.
        assertThat(paid.getOrderAmount()).isEqualTo(1999L);
        assertThat(paid.getOutOrderNo()).isNotBlank();
        assertThat(paid.getBuyerId()).isNotBlank();
        assertThat(paid.getFinishTime()).isNotNull();
    }

    @Test
    void closeClosesUnpaidTradeAndRefusesPaidOne() throws Exception {
        openTrade("A-close", false);
        CloseOrderRequest request = new CloseOrderRequest();
        request.setOrderNo("A-close");

        // Close echoes the requested order number, and the trade then reads as closed.
        assertThat(paymentService.close(request, PayChannel.ALIPAY).getOrderNo()).isEqualTo("A-close");
        assertThat(find("A-close", false).getTradeStatus()).isEqualTo(TradeStatus.CLOSE);

        // A paid trade cannot be closed: the service throws PayException and the trade stays paid.
        Buyer.payOnPage(openTrade("A-close-paid", false));
        // The same request object is reused with another order number.
        request.setOrderNo("A-close-paid");
        assertThatThrownBy(() -> paymentService.close(request, PayChannel.ALIPAY)).isInstanceOf(PayException.class);
        assertThat(find("A-close-paid", false).getTradeStatus()).isEqualTo(TradeStatus.SUCCESS);
    }

    @Test
    void refundThenFindRefund() throws Exception {
        Buyer.payOnPage(openTrade("A-refund", false));
        // Partial refund of 500 fen out of 1999, sent without the order amount.
        RefundResponse refund = paymentService.refund(RefundRequest.builder().orderNo("A-refund").refundNo("A-refund-1")
                .refundAmount(500L).refundReason("damaged").build(), PayChannel.ALIPAY);
        assertThat(refund.getRefundAmount()).isEqualTo(500L);

        FindRefundRequest request = new FindRefundRequest();
        request.setOrderNo("A-refund");
        request.setRefundNo("A-refund-1");
        FindRefundResponse found = paymentService.findRefund(request, PayChannel.ALIPAY);
        assertThat(found.getRefundAmount()).isEqualTo(500L);
        assertThat(found.getOrderAmount()).isEqualTo(1999L);
        // The reason given at refund time comes back from the query.
        assertThat(found.getRefundReason()).isEqualTo("damaged");
        assertThat(found.getRefundStatus()).isEqualTo(RefundStatus.SUCCESS);

        // Refunding the full 1999 after 500 is already refunded exceeds the 1499 left, so it
        // fails.
        assertThatThrownBy(() -> paymentService.refund(RefundRequest.builder().orderNo("A-refund").refundNo("A-refund-2")
                .refundAmount(1999L).build(), PayChannel.ALIPAY)).isInstanceOf(PayException.class);
        // Same refund number on an unknown trade: the query throws instead of returning an empty
        // result.
        request.setOrderNo("A-no-such-trade");
        assertThatThrownBy(() -> paymentService.findRefund(request, PayChannel.ALIPAY)).isInstanceOf(PayException.class);
    }

    @Test
    void sandboxTradeStaysOnSandbox() throws Exception {
        // This trade exists only on the sandbox, so the live lookup below fails.
        openTrade("A-sandbox", true);

        assertThat(find("A-sandbox", true).getTradeStatus()).isEqualTo(TradeStatus.UN_PAY);
        assertThatThrownBy(() -> find("A-sandbox", false)).isInstanceOf(PayException.class);
    }

    @Test
    void callbackMapsSignedNotificationAndRejectsTamperedOne() throws Exception {
        Map<String, String> params = new HashMap<>();
        // Notification parameters as the gateway posts them, with the amount in yuan.
        params.put("notify_time", "2026-12-17 10:00:00");
        params.put("trade_status", "TRADE_SUCCESS");
        params.put("out_trade_no", "A-notify");
        params.put("trade_no", "2026121722001");
        params.put("total_amount", "19.99");
        params.put("buyer_id", "2088000000000001");
        params.put("sign_type", "RSA2");
        // Signed with the gateway's private key, so the service can verify it with the configured
        // public key.
        params.put("sign", AlipaySignature.rsaSign(AlipaySignature.getSignCheckContentV1(params),
                gatewayPrivateKey, "UTF-8", "RSA2"));
        MockHttpServletRequest request = new MockHttpServletRequest();
        // Passed as request parameters, the form in which the callback reads them.
        request.setParameters(params);

        CallbackResponse response = paymentService.callback(request, PayChannel.ALIPAY);
        assertThat(response.getTradeNo()).isEqualTo("A-notify");
        assertThat(response.getThirdTradeNo()).isEqualTo("2026121722001");
        // "19.99" yuan maps back to 1999 fen.
        assertThat(response.getAmount()).isEqualTo(1999L);
        assertThat(response.getBuyerId()).isEqualTo("2088000000000001");
        assertThat(response.getTradeStatus()).isEqualTo(TradeStatus.SUCCESS);

        // Changing the amount after signing breaks the signature, so the callback is rejected.
        request.setParameter("total_amount", "0.01");
        assertThatThrownBy(() -> paymentService.callback(request, PayChannel.ALIPAY)).isInstanceOf(PayException.class);
    }
}
