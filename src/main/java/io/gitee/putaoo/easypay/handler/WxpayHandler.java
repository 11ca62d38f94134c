/*
 * Turns the library's payment requests into WeChat Pay v2 calls and maps the replies back. Each
 * operation fills a fresh string map through put, which drops null values. It hands that map to
 * execute with an SDK method reference, then copies named reply fields into a domain response,
 * parsing fees with fen. execute is the one place that picks the client and checks return_code
 * before result_code. callback instead reads and verifies a notification body itself, using the
 * live client.
 */
package io.gitee.putaoo.easypay.handler;

import com.github.wxpay.sdk.WXPayConstants;
import com.github.wxpay.sdk.WXPayUtil;

import io.gitee.putaoo.easypay.config.WxPayProperties;
import io.gitee.putaoo.easypay.constant.PayChannel;
import io.gitee.putaoo.easypay.constant.RefundStatus;
import io.gitee.putaoo.easypay.constant.TradeStatus;
import io.gitee.putaoo.easypay.domain.CallbackResponse;
import io.gitee.putaoo.easypay.domain.CloseOrderRequest;
import io.gitee.putaoo.easypay.domain.CloseOrderResponse;
import io.gitee.putaoo.easypay.domain.FindOrderRequest;
import io.gitee.putaoo.easypay.domain.FindOrderResponse;
import io.gitee.putaoo.easypay.domain.FindRefundRequest;
import io.gitee.putaoo.easypay.domain.FindRefundResponse;
import io.gitee.putaoo.easypay.domain.PayRequest;
import io.gitee.putaoo.easypay.domain.PayResponse;
import io.gitee.putaoo.easypay.domain.RefundRequest;
import io.gitee.putaoo.easypay.domain.RefundResponse;
import io.gitee.putaoo.easypay.domain.wx.WXPay;
import io.gitee.putaoo.easypay.exception.PayException;
import io.gitee.putaoo.easypay.util.DateUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PayHandler for the WXPAY channel (WeChat Pay v2, XML). Every call is routed to the sandbox or the
 * live WXPay by the request's isSandbox() flag. SDK exceptions have their stack trace printed and
 * become PayException, and so does an answer whose return_code or result_code is not SUCCESS.
 */
public class WxpayHandler implements PayHandler {

    private static final Logger log = LoggerFactory.getLogger(WxpayHandler.class);

    /**
     * Live client. callback also uses it to verify notification signatures.
     */
    private final WXPay wxPay;
    /**
     * Sandbox client, chosen only inside execute when the request's sandbox flag is set.
     */
    private final WXPay wxPaySandbox;
    private final WxPayProperties wxPayProperties;

    public WxpayHandler(WXPay wxPay, WXPay wxPaySandbox, WxPayProperties wxPayProperties) {
        this.wxPay = wxPay;
        this.wxPaySandbox = wxPaySandbox;
        this.wxPayProperties = wxPayProperties;
    }

    @Override
    public PayChannel payChannel() {
        return PayChannel.WXPAY;
    }

    /**
     * H5 payment: a unified order with trade_type MWEB, whose mweb_url is the pay URL. The amount
     * stays in fen.
     */
    @Override
    public PayResponse create4page(PayRequest request) {
        // A fresh map per call, since WXPay.unifiedOrder adds notify_url to the map it is given.
        Map<String, String> data = new HashMap<>();
        //商品描述
        put(data, "body", request.getSubject());
        //商户订单号
        put(data, "out_trade_no", request.getOrderNo());
        //订单总金额，单位为分
        put(data, "total_fee", request.getOrderAmount());
        //终端IP
        put(data, "spbill_create_ip", request.getTerminalIp());
        //订单失效时间
        if (request.getTimeExpire() != null) {
            // Sent only when an expiry is given, after DateUtil formats it; the tests pass a
            // millisecond time ten minutes ahead.
            data.put("time_expire", DateUtil.yyyyMMddHHmmssStr(request.getTimeExpire()));
        }
        // MWEB asks WeChat for an H5 payment, whose reply holds the mweb_url read below.
        data.put("trade_type", "MWEB");

        // Throws PayException on an SDK failure or a non-SUCCESS reply, so the lines below only
        // see a successful answer.
        Map<String, String> response = execute(WXPay::unifiedOrder, data, request.isSandbox(), "调用微信H5支付失败");

        PayResponse payResponse = new PayResponse();
        payResponse.setPayUrl(response.get("mweb_url"));
        return payResponse;
    }

    @Override
    public FindOrderResponse find(FindOrderRequest request) {
        // Either number may be given; put leaves out whichever is null, so only the given ones are
        // sent.
        Map<String, String> data = new HashMap<>();
        //商户订单号
        put(data, "out_trade_no", request.getOrderNo());
        //微信订单号
        put(data, "transaction_id", request.getOutOrderNo());

        Map<String, String> response = execute(WXPay::orderQuery, data, request.isSandbox(), "调用微信查询订单失败");

        FindOrderResponse findOrderResponse = new FindOrderResponse();
        findOrderResponse.setOrderNo(response.get("out_trade_no"));
        findOrderResponse.setOutOrderNo(response.get("transaction_id"));
        findOrderResponse.setBuyerId(response.get("openid"));
        findOrderResponse.setTradeStatus(TradeStatus.fromWx(response.get("trade_state")));
        // A missing total_fee becomes 0 through fen.
        findOrderResponse.setOrderAmount(fen(response.get("total_fee")));
        // time_end comes only once the buyer has paid, so an unpaid order has no finish time.
        if (response.get("time_end") != null) {
            // DateUtil converts the compact time_end; WxpayTest expects a positive value once the
            // order is paid.
            findOrderResponse.setFinishTime(DateUtil.yyyyMMddHHmmssStr(response.get("time_end")));
        }
        return findOrderResponse;
    }

    /**
     * WeChat echoes no order numbers on close, so the requested ones are returned.
     */
    @Override
    public CloseOrderResponse close(CloseOrderRequest request) {
        Map<String, String> data = new HashMap<>();
        // Only out_trade_no is sent; a WeChat transaction number in the request is not used for
        // closing.
        put(data, "out_trade_no", request.getOrderNo());

        // The reply is only checked, never read; a failed close surfaces as PayException from
        // execute.
        execute(WXPay::closeOrder, data, request.isSandbox(), "微信关闭订单失败");

        CloseOrderResponse closeOrderResponse = new CloseOrderResponse();
        closeOrderResponse.setOrderNo(request.getOrderNo());
        closeOrderResponse.setOutOrderNo(request.getOutOrderNo());
        return closeOrderResponse;
    }

    /**
     * Sent with the merchant certificate. refundNo becomes out_refund_no, and WeChat's refund_id
     * is returned as outRefundNo.
     */
    @Override
    public RefundResponse refund(RefundRequest request) {
        Map<String, String> data = new HashMap<>();
        put(data, "out_trade_no", request.getOrderNo());
        // Both order numbers are offered; whichever is null is left out by put.
        put(data, "transaction_id", request.getOutOrderNo());
        //退款单号
        put(data, "out_refund_no", request.getRefundNo());
        //订单金额和退款金额，单位为分
        put(data, "total_fee", request.getOrderAmount());
        // Fees go out in fen as their decimal text. WxpayTest sends total_fee 1999 with refund_fee
        // 500.
        put(data, "refund_fee", request.getRefundAmount());
        // A null reason is simply not sent.
        put(data, "refund_desc", request.getRefundReason());

        Map<String, String> response = execute(WXPay::refund, data, request.isSandbox(), "微信发起退款失败");

        RefundResponse refundResponse = new RefundResponse();
        refundResponse.setOrderNo(response.get("out_trade_no"));
        refundResponse.setOutOrderNo(response.get("transaction_id"));
        refundResponse.setRefundNo(response.get("out_refund_no"));
        refundResponse.setOutRefundNo(response.get("refund_id"));
        // The amount WeChat reports back, not the requested one; when it is absent the result is
        // 0.
        refundResponse.setRefundAmount(fen(response.get("refund_fee")));
        return refundResponse;
    }

    /**
     * Queried by out_refund_no when given, so the answer's first refund (suffix _0) is that one.
     */
    @Override
    public FindRefundResponse findRefund(FindRefundRequest request) {
        Map<String, String> data = new HashMap<>();
        put(data, "out_trade_no", request.getOrderNo());
        put(data, "transaction_id", request.getOutOrderNo());
        put(data, "out_refund_no", request.getRefundNo());

        Map<String, String> response = execute(WXPay::refundQuery, data, request.isSandbox(), "微信查询退款订单失败");

        FindRefundResponse refundResponse = new FindRefundResponse();
        refundResponse.setOrderNo(response.get("out_trade_no"));
        refundResponse.setOutOrderNo(response.get("transaction_id"));
        refundResponse.setRefundNo(response.get("out_refund_no_0"));
        // total_fee is the whole order amount, not the refunded part.
        refundResponse.setOrderAmount(fen(response.get("total_fee")));
        refundResponse.setRefundAmount(fen(response.get("refund_fee_0")));
        // Status of the same first refund record, mapped by RefundStatus.fromWx.
        refundResponse.setRefundStatus(RefundStatus.fromWx(response.get("refund_status_0")));
        return refundResponse;
    }

    /**
     * Reads the XML body, verifies its sign with the merchant key, then maps the fields. Nothing
     * is mapped unless verification passes.
     */
    @Override
    public CallbackResponse callback(HttpServletRequest request) {
        Map<String, String> params;
        try {
            // Joins the body's lines with newlines into one XML string before parsing.
            String xml = request.getReader().lines().collect(Collectors.joining("\n"));
            log.info("微信回调参数 {}", xml);
            // A parse failure falls to the generic catch below and is reported with the same
            // sign-failure message.
            params = WXPayUtil.xmlToMap(xml);
            // Checked only with the live client, whatever environment the order was created in.
            if (!wxPay.isPayResultNotifySignatureValid(params)) {
                throw new PayException("微信回调通知验签失败");
            }
        } catch (PayException e) {
            // Rethrown as is, so a sign failure skips the stack-trace printing of the branch
            // below.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PayException("微信回调通知验签失败");
        }

        CallbackResponse response = new CallbackResponse();
        response.setPayChannel(PayChannel.WXPAY);
        // The notification carries no send time, so the time of receipt is used.
        response.setNotifyTime(System.currentTimeMillis());
        response.setThirdTradeNo(params.get("transaction_id"));
        response.setTradeNo(params.get("out_trade_no"));
        // total_fee in fen; a missing one becomes 0.
        response.setAmount(fen(params.get("total_fee")));
        response.setBuyerId(params.get("openid"));
        response.setContent(params.get("attach"));
        // Converts the compact time_end into the dashed, colon-separated layout that WxpayTest
        // checks.
        response.setTradePaymentTime(DateUtil.toYyyyMMddHHmmssStr(params.get("time_end")));
        // Only result_code decides: SUCCESS gives TradeStatus.SUCCESS, and anything else,
        // including an absent value, gives FAIL.
        response.setTradeStatus(WXPayConstants.SUCCESS.equals(params.get("result_code")) ? TradeStatus.SUCCESS : TradeStatus.FAIL);
        return response;
    }

    /**
     * Lets execute take SDK methods as unbound references. For example, WXPay::orderQuery runs as
     * orderQuery(data) on the chosen client, checked Exception included.
     */
    private interface WxCall {
        Map<String, String> call(WXPay wxPay, Map<String, String> data) throws Exception;
    }

    /**
     * Runs one SDK call and returns the reply only if both status checks pass. Example:
     * return_code SUCCESS with result_code FAIL, err_code X and err_code_des Y throws with the
     * message error + " X Y".
     */
    private Map<String, String> execute(WxCall wxCall, Map<String, String> data, boolean sandbox, String error) {
        Map<String, String> response;
        try {
            // The client is picked by the request's sandbox flag.
            response = wxCall.call(sandbox ? wxPaySandbox : wxPay, data);
        } catch (Exception e) {
            e.printStackTrace();
            // The PayException carries only the given error text.
            throw new PayException(error);
        }
        // Checked first, so a transport-level failure reports return_msg rather than err_code. A
        // missing return_code also fails, since equals(null) is false.
        if (!WXPayConstants.SUCCESS.equals(response.get("return_code"))) {
            throw new PayException(error + " " + response.get("return_msg"));
        }
        // Business-level outcome, checked only after the call itself succeeded.
        if (!WXPayConstants.SUCCESS.equals(response.get("result_code"))) {
            throw new PayException(error + " " + response.get("err_code") + " " + response.get("err_code_des"));
        }
        return response;
    }

    /**
     * The SDK's signer fails on null values, so only given values are put.
     */
    private static void put(Map<String, String> data, String key, Object value) {
        if (value != null) {
            // Numbers become their decimal text, so 1999L is sent as "1999".
            data.put(key, value.toString());
        }
    }

    /**
     * Parses a fee in fen; null gives 0, and non-numeric text throws NumberFormatException from
     * Long.parseLong.
     */
    private static long fen(String fee) {
        return fee == null ? 0L : Long.parseLong(fee);
    }
}
