/*
 * Carries out the library's payment operations against Alipay through its SDK. Each of the five
 * outbound methods builds a biz_content JSON from the request and sends it. It uses the sandbox
 * client when the request's sandbox flag is set and the production client otherwise, then copies
 * the reply into the library's response type. Amounts leave through AmountUtil.fenToYuan and come
 * back through AmountUtil.yuanToFen, since Alipay's amount fields are in yuan. SDK errors, and
 * unsuccessful replies in the four non-page calls, become a PayException with a fixed message.
 * callback first verifies the notice's RSA2 signature with the configured public key, then reads
 * its fields.
 */
package io.gitee.putaoo.easypay.handler;

import com.alibaba.fastjson.JSONObject;
import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.internal.util.AlipaySignature;
import com.alipay.api.request.AlipayTradeCloseRequest;
import com.alipay.api.request.AlipayTradeFastpayRefundQueryRequest;
import com.alipay.api.request.AlipayTradeQueryRequest;
import com.alipay.api.request.AlipayTradeRefundRequest;
import com.alipay.api.request.AlipayTradeWapPayRequest;
import com.alipay.api.response.AlipayTradeCloseResponse;
import com.alipay.api.response.AlipayTradeFastpayRefundQueryResponse;
import com.alipay.api.response.AlipayTradeQueryResponse;
import com.alipay.api.response.AlipayTradeRefundResponse;
import com.alipay.api.response.AlipayTradeWapPayResponse;

import io.gitee.putaoo.easypay.config.AlipayProperties;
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
import io.gitee.putaoo.easypay.exception.PayException;
import io.gitee.putaoo.easypay.util.AmountUtil;
import io.gitee.putaoo.easypay.util.DateUtil;
import io.gitee.putaoo.easypay.util.JsonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlipayHandler implements PayHandler {

    /**
     * Used only by callback, to log the received notice parameters.
     */
    private static final Logger log = LoggerFactory.getLogger(AlipayHandler.class);

    /**
     * Production client, chosen whenever the request's sandbox flag is false.
     */
    private final AlipayClient alipayClient;
    /**
     * Sandbox client, chosen whenever the request's sandbox flag is true; callback uses neither
     * client.
     */
    private final AlipayClient sandboxAlipayClient;
    /**
     * Supplies the notify URL and optional return URL for page payments, and the public key that
     * callback verifies signatures with.
     */
    private final AlipayProperties alipayProperties;

    public AlipayHandler(AlipayClient alipayClient,
                         AlipayClient sandboxAlipayClient,
                         AlipayProperties alipayProperties) {

        // All three are stored as given with no null checks, so a missing collaborator shows up
        // only when a method first uses it.
        this.alipayClient = alipayClient;
        this.sandboxAlipayClient = sandboxAlipayClient;
        this.alipayProperties = alipayProperties;
    }

    @Override
    public PayChannel payChannel() {
        return PayChannel.ALIPAY;
    }


    /**
     * Returns in payUrl the body of the SDK's page request for a mobile web payment, with the
     * expiry time formatted through DateUtil.
     */
    @Override
    public PayResponse create4page(PayRequest request) {

        //当前调用接口名称：alipay.trade.wap.pay
        AlipayTradeWapPayRequest aliPayRequest = new AlipayTradeWapPayRequest();
        JSONObject bizContent = new JSONObject();

        //商户订单号
        bizContent.put("out_trade_no", request.getOrderNo());
        //订单总金额，单位为元
        bizContent.put("total_amount", AmountUtil.fenToYuan(request.getOrderAmount()));
        //订单标题
        bizContent.put("subject", request.getSubject());
        // Fixed product code sent with every page payment; it is not taken from the request.
        bizContent.put("product_code", "QUICK_WAP_WAY");

        //订单允许的最晚付款时间
        bizContent.put("time_expire", DateUtil.yyyyMMddHHmmss(request.getTimeExpire()));

        // The notify URL is always passed through; the return URL is set only when configured, so
        // otherwise the request carries none.
        aliPayRequest.setNotifyUrl(alipayProperties.getNotifyUrl());
        if (alipayProperties.getReturnUrl() != null) {
            aliPayRequest.setReturnUrl(alipayProperties.getReturnUrl());
        }

        //填充业务参数
        aliPayRequest.setBizContent(bizContent.toString());

        // Only an AlipayApiException is mapped to PayException here; the response is otherwise
        // used as returned.
        try {
            AlipayTradeWapPayResponse aliResponse;
            if (request.isSandbox()) {
                // With GET the SDK puts the signed request in the body as a URL rather than as an
                // HTML form.
                aliResponse = sandboxAlipayClient.pageExecute(aliPayRequest, "GET");
            } else {
                aliResponse = alipayClient.pageExecute(aliPayRequest, "GET");
            }

            PayResponse payResponse = new PayResponse();
            payResponse.setPayUrl(aliResponse.getBody());

            return payResponse;

        } catch (AlipayApiException e) {
            // The stack trace goes to standard error, and the thrown PayException carries only its
            // fixed message, not the SDK exception.
            e.printStackTrace();
            throw new PayException("调用支付宝网页支付失败");
        }
    }


    @Override
    public FindOrderResponse find(FindOrderRequest request) {

        // Both identifiers are sent as given; the request may carry either one or both.
        AlipayTradeQueryRequest aliQueryRequest =
                new AlipayTradeQueryRequest();

        JSONObject bizContent = new JSONObject();

        //商户订单号
        bizContent.put("out_trade_no", request.getOrderNo());

        //支付宝交易号
        bizContent.put("trade_no", request.getOutOrderNo());

        aliQueryRequest.setBizContent(bizContent.toString());

        AlipayTradeQueryResponse aliResponse;
        try {
            if (request.isSandbox()) {
                aliResponse = sandboxAlipayClient.execute(aliQueryRequest);
            } else {
                aliResponse = alipayClient.execute(aliQueryRequest);
            }
            // This PayException is not an AlipayApiException, so it passes through the catch below
            // unchanged.
            if (!aliResponse.isSuccess()) {
                throw new PayException("调用支付宝查询交易失败");
            }

            FindOrderResponse findOrderResponse = new FindOrderResponse();

            // Here orderNo is the merchant number from out_trade_no and outOrderNo the Alipay
            // number from trade_no; close, refund and findRefund use the same pairing.
            findOrderResponse.setOrderNo(aliResponse.getOutTradeNo());
            findOrderResponse.setOutOrderNo(aliResponse.getTradeNo());
            findOrderResponse.setBuyerId(aliResponse.getBuyerUserId());
            findOrderResponse.setBuyerLogonId(aliResponse.getBuyerLogonId());
            findOrderResponse.setBuyerName(aliResponse.getBuyerUserName());
            // Alipay's status string is mapped by TradeStatus.fromAli, and the yuan total is
            // converted back by AmountUtil.yuanToFen.
            findOrderResponse.setTradeStatus(TradeStatus.fromAli(aliResponse.getTradeStatus()));
            findOrderResponse.setOrderAmount(AmountUtil.yuanToFen(aliResponse.getTotalAmount()));
            // The payment date is kept as epoch milliseconds. Alipay sends it only once the buyer
            // has paid, so an unpaid trade has no finish time.
            if (aliResponse.getSendPayDate() != null) {
                findOrderResponse.setFinishTime(aliResponse.getSendPayDate().getTime());
            }

            return findOrderResponse;

        } catch (AlipayApiException e) {
            e.printStackTrace();
            throw new PayException("调用支付宝查询交易失败");
        }
    }

    /**
     * Returns only the two order numbers echoed back by Alipay; a refused close throws PayException.
     */
    @Override
    public CloseOrderResponse close(CloseOrderRequest request) {

        // Names the trade by both the Alipay number and the merchant number, as find does.
        AlipayTradeCloseRequest closeRequest =
                new AlipayTradeCloseRequest();

        JSONObject bizContent = new JSONObject();

        //支付宝交易号
        bizContent.put("trade_no", request.getOutOrderNo());

        //商户订单号
        bizContent.put("out_trade_no", request.getOrderNo());

        closeRequest.setBizContent(bizContent.toString());

        AlipayTradeCloseResponse response;

        try {
            if (request.isSandbox()) {
                response = sandboxAlipayClient.execute(closeRequest);
            } else {
                response = alipayClient.execute(closeRequest);
            }
            if (!response.isSuccess()) {
                throw new PayException("支付宝关闭订单失败");
            }
        } catch (AlipayApiException e) {
            e.printStackTrace();
            throw new PayException("支付宝关闭订单失败");
        }

        // Reached only after a successful call, because every failure inside the try throws; that
        // is also why response counts as definitely assigned here.
        CloseOrderResponse closeOrderResponse = new CloseOrderResponse();
        closeOrderResponse.setOrderNo(response.getOutTradeNo());
        closeOrderResponse.setOutOrderNo(response.getTradeNo());

        return closeOrderResponse;
    }

    @Override
    public RefundResponse refund(RefundRequest request) {

        // The refund is identified by refundNo, sent as out_request_no. findRefund sends the same
        // number to look this refund up, so callers need to keep it.
        AlipayTradeRefundRequest alipayTradeRefundRequest =
                new AlipayTradeRefundRequest();

        JSONObject bizContent = new JSONObject();

        //支付宝交易号
        bizContent.put("trade_no", request.getOutOrderNo());

        //商户订单号
        bizContent.put("out_trade_no", request.getOrderNo());

        //需要退款的金额，单位为元
        bizContent.put("refund_amount", AmountUtil.fenToYuan(request.getRefundAmount()));

        //退款的原因说明
        bizContent.put("refund_reason", request.getRefundReason());

        //退款请求号
        bizContent.put("out_request_no", request.getRefundNo());

        alipayTradeRefundRequest.setBizContent(bizContent.toString());

        AlipayTradeRefundResponse response;

        try {
            if (request.isSandbox()) {
                response = sandboxAlipayClient.execute(alipayTradeRefundRequest);
            } else {
                response = alipayClient.execute(alipayTradeRefundRequest);
            }
            if (!response.isSuccess()) {
                throw new PayException("支付宝发起退款失败");
            }
        } catch (AlipayApiException e) {
            e.printStackTrace();
            throw new PayException("支付宝发起退款失败");
        }

        // Only the two numbers, the refunded fee and the buyer logon id are copied; the fee comes
        // back from yuan through yuanToFen.
        RefundResponse refundResponse = new RefundResponse();

        refundResponse.setOutOrderNo(response.getTradeNo());
        refundResponse.setOrderNo(response.getOutTradeNo());
        refundResponse.setRefundAmount(AmountUtil.yuanToFen(response.getRefundFee()));
        refundResponse.setBuyerLogonId(response.getBuyerLogonId());

        return refundResponse;
    }

    @Override
    public FindRefundResponse findRefund(FindRefundRequest request) {

        // Looks up one refund by the out_request_no that refund sent, together with the trade's
        // two numbers.
        AlipayTradeFastpayRefundQueryRequest refundQueryRequest =
                new AlipayTradeFastpayRefundQueryRequest();

        JSONObject bizContent = new JSONObject();

        //支付宝交易号
        bizContent.put("trade_no", request.getOutOrderNo());

        //订单支付时传入的商户订单号
        bizContent.put("out_trade_no", request.getOrderNo());

        //请求退款接口时传入的退款请求号
        bizContent.put("out_request_no", request.getRefundNo());

        refundQueryRequest.setBizContent(bizContent.toString());

        AlipayTradeFastpayRefundQueryResponse response;

        try {
            if (request.isSandbox()) {
                response = sandboxAlipayClient.execute(refundQueryRequest);
            } else {
                response = alipayClient.execute(refundQueryRequest);
            }
            if (!response.isSuccess()) {
                throw new PayException("支付宝查询退款订单失败");
            }
        } catch (AlipayApiException e) {
            e.printStackTrace();
            throw new PayException("支付宝查询退款订单失败");
        }

        // Both the order total and the refund amount are converted from yuan, and
        // RefundStatus.fromAli maps the status string.
        FindRefundResponse refundResponse = new FindRefundResponse();

        refundResponse.setOrderNo(response.getOutTradeNo());
        refundResponse.setOutOrderNo(response.getTradeNo());
        refundResponse.setRefundNo(response.getOutRequestNo());
        refundResponse.setOrderAmount(AmountUtil.yuanToFen(response.getTotalAmount()));
        refundResponse.setRefundAmount(AmountUtil.yuanToFen(response.getRefundAmount()));
        refundResponse.setRefundReason(response.getRefundReason());
        refundResponse.setRefundStatus(RefundStatus.fromAli(response.getRefundStatus()));

        return refundResponse;
    }

    /**
     * Flattens the notice parameters into single strings and verifies the signature over them;
     * only then does it map the Alipay fields into a CallbackResponse.
     */
    @Override
    public CallbackResponse callback(HttpServletRequest request) {

        Map<String, String> params = new HashMap<>();
        Map<String, String[]> requestParams = request.getParameterMap();
        // Each parameter's values are joined with commas and no trailing comma: ["a","b","c"]
        // builds "a,", then "a,b,", then "a,b,c". A single value stays as is, and an empty array
        // gives an empty string.
        for (Iterator<String> iter = requestParams.keySet().iterator(); iter.hasNext(); ) {
            String name = iter.next();
            String[] values = requestParams.get(name);
            //多值参数以逗号拼接
            String valueStr = "";
            for (int i = 0; i < values.length; i++) {
                valueStr = ((i == values.length - 1) ? valueStr + values[i] : valueStr + values[i] + ",");
            }
            params.put(name, valueStr);
        }

        // Logging happens before verification, so notices that later fail the check are logged
        // too.
        log.info("支付宝回调参数 {}", JsonUtils.toJson(params));

        //使用支付宝公钥验签
        try {
            // Verifies over the flattened map with the configured public key, UTF-8 and RSA2.
            boolean signVerified = AlipaySignature.rsaCheckV1(params,
                    alipayProperties.getPublicKey(),
                    "UTF-8",
                    "RSA2");

            // A false result and an SDK exception end in the same PayException, so no field below
            // is read from an unverified notice.
            if(!signVerified) {
                throw new PayException("支付宝回调通知验签失败");
            }

        } catch (AlipayApiException e) {
            e.printStackTrace();
            throw new PayException("支付宝回调通知验签失败");
        }

        CallbackResponse response = new CallbackResponse();

        response.setPayChannel(PayChannel.ALIPAY);
        // Unlike find and close, the Alipay number goes to thirdTradeNo and the merchant
        // out_trade_no to tradeNo.
        response.setThirdTradeNo(params.get("trade_no"));
        response.setTradeNo(params.get("out_trade_no"));
        // params.get gives null for any key the notice lacks, and such values reach AmountUtil and
        // DateUtil as they are.
        response.setRefundNo(params.get("out_biz_no"));
        response.setAmount(AmountUtil.yuanToFen(params.get("total_amount")));
        response.setRefundAmount(AmountUtil.yuanToFen(params.get("refund_fee")));
        response.setNotifyTime(DateUtil.yyyyMMddHHmmss(params.get("notify_time")));
        response.setBuyerId(params.get("buyer_id"));
        response.setBuyerLogonId(params.get("buyer_logon_id"));
        response.setSubject(params.get("subject"));
        response.setDescribe(params.get("body"));
        response.setContent(params.get("passback_params"));
        // gmt_payment is kept as the raw string, while notify_time is parsed through DateUtil.
        response.setTradePaymentTime(params.get("gmt_payment"));
        response.setTradeStatus(TradeStatus.fromAli(params.get("trade_status")));

        return response;
    }


}
