/*
 * Runs PaymentService for the WXPAY channel against the endpoints configured in
 * stubs/application.properties. It covers H5 order creation and query, closing, a certificate
 * refund with its query, sandbox routing, and checking a signed XML notification. Unlike the
 * Alipay tests, opening the pay URL by itself pays the order.
 */
package io.gitee.putaoo.easypay;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.github.wxpay.sdk.WXPayUtil;

import io.gitee.putaoo.easypay.config.WxPayProperties;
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

    private String create4page(String orderNo, boolean sandbox) {
        return paymentService.create4page(PayRequest.builder().orderNo(orderNo).orderAmount(1999L).subject("book")
                .terminalIp("127.0.0.1").timeExpire(System.currentTimeMillis() + 600_000).sandbox(sandbox).build(), PayChannel.WXPAY).getPayUrl();
    }

    private FindOrderResponse find(String orderNo, boolean sandbox) {
        FindOrderRequest request = new FindOrderRequest();
        request.setOrderNo(orderNo);
        request.setSandbox(sandbox);
        return paymentService.find(request, PayChannel.WXPAY);
    }

    @Test
    void create4pageThenFindUnpaidAndPaidOrder() throws Exception {
        String payUrl = create4page("W-find", false);
        assertThat(payUrl).startsWith("https://api.mch.weixin.qq.com/stand-in/pay?");
        FindOrderResponse unpaid = find("W-find", false);
        assertThat(unpaid.getTradeStatus()).isEqualTo(TradeStatus.UN_PAY);
        // There is no time_end before payment, so no finish time.
        assertThat(unpaid.getFinishTime()).isNull();

        // Opening the URL is enough to pay; no page link is followed.
        Buyer.open(payUrl);
        FindOrderResponse paid = find("W-find", false);
        assertThat(paid.getTradeStatus()).isEqualTo(TradeStatus.SUCCESS);
        assertThat(paid.getOrderAmount()).isEqualTo(1999L);
        assertThat(paid.getOutOrderNo()).isNotBlank();
        assertThat(paid.getBuyerId()).isNotBlank();
        // The handler converted time_end into a positive time value.
        assertThat(paid.getFinishTime()).isPositive();
    }

    @Test
    void closeClosesUnpaidOrder() {
        // The order must exist before it can be closed.
        create4page("W-close", false);
        CloseOrderRequest request = new CloseOrderRequest();
        request.setOrderNo("W-close");

        assertThat(paymentService.close(request, PayChannel.WXPAY).getOrderNo()).isEqualTo("W-close");
        assertThat(find("W-close", false).getTradeStatus()).isEqualTo(TradeStatus.CLOSE);
    }

    @Test
    void refundWithCertificateThenFindRefund() throws Exception {
        Buyer.open(create4page("W-refund", false));
        // The order amount is sent with the refund, so total_fee 1999 goes out next to refund_fee
        // 500.
        RefundResponse refund = paymentService.refund(RefundRequest.builder().orderNo("W-refund").refundNo("W-refund-1")
                .orderAmount(1999L).refundAmount(500L).refundReason("damaged").build(), PayChannel.WXPAY);
        assertThat(refund.getRefundAmount()).isEqualTo(500L);
        assertThat(refund.getOutRefundNo()).isNotBlank();

        FindRefundRequest request = new FindRefundRequest();
        request.setOrderNo("W-refund");
        request.setRefundNo("W-refund-1");
        FindRefundResponse found = paymentService.findRefund(request, PayChannel.WXPAY);
        // Read from out_refund_no_0, the first refund in the query answer.
        assertThat(found.getRefundNo()).isEqualTo("W-refund-1");
        assertThat(found.getRefundAmount()).isEqualTo(500L);
        assertThat(found.getOrderAmount()).isEqualTo(1999L);
        assertThat(found.getRefundStatus()).isEqualTo(RefundStatus.SUCCESS);
    }

    @Test
    void sandboxOrderStaysOnSandbox() {
        // The sandbox client calls the sandbox path, which shows in the returned pay URL.
        assertThat(create4page("W-sandbox", true)).contains("/sandboxnew/");

        assertThat(find("W-sandbox", true).getTradeStatus()).isEqualTo(TradeStatus.UN_PAY);
        // The live API does not know a sandbox order, so the query fails.
        assertThatThrownBy(() -> find("W-sandbox", false)).isInstanceOf(PayException.class);
    }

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
        // Compact time form, as the notification carries it.
        data.put("time_end", "20261217100000");
        // Signed with the merchant key from the configured properties, the key the notification
        // check expects.
        String xml = WXPayUtil.generateSignedXml(data, wxPayProperties.getConfig().getMchKey());

        CallbackResponse response = paymentService.callback(xmlRequest(xml), PayChannel.WXPAY);
        assertThat(response.getTradeNo()).isEqualTo("W-notify");
        assertThat(response.getThirdTradeNo()).isEqualTo("4200000001");
        assertThat(response.getAmount()).isEqualTo(1999L);
        assertThat(response.getBuyerId()).isEqualTo("o-buyer");
        assertThat(response.getContent()).isEqualTo("extra");
        // The compact time_end comes back in the dashed, colon-separated layout.
        assertThat(response.getTradePaymentTime()).isEqualTo("2026-12-17 10:00:00");
        assertThat(response.getTradeStatus()).isEqualTo(TradeStatus.SUCCESS);

        // Changing total_fee after signing makes the sign check fail.
        String tampered = xml.replace("1999", "1");
        assertThatThrownBy(() -> paymentService.callback(xmlRequest(tampered), PayChannel.WXPAY)).isInstanceOf(PayException.class);
    }

    /**
     * The body holds the raw XML bytes, which the handler reads back through getReader.
     */
    private static MockHttpServletRequest xmlRequest(String xml) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/notify/wxpay");
        request.setContent(xml.getBytes(StandardCharsets.UTF_8));
        return request;
    }
}
