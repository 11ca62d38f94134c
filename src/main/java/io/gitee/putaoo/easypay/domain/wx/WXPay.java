/*
 * Extends the SDK client with MD5 signing fixed, so that each unified order carries the configured
 * notify URL.
 */
package io.gitee.putaoo.easypay.domain.wx;

import com.github.wxpay.sdk.WXPayConstants;

import java.util.Map;

/**
 * wxpay-sdk 的 WXPay (MD5 签名), 统一下单时带上异步通知地址
 */
public class WXPay extends com.github.wxpay.sdk.WXPay {

    private final String notifyUrl;

    public WXPay(WXPayConfig config, String notifyUrl, boolean useSandbox) {
        super(config, WXPayConstants.SignType.MD5, useSandbox);
        this.notifyUrl = notifyUrl;
    }

    @Override
    public Map<String, String> unifiedOrder(Map<String, String> reqData, int connectTimeoutMs, int readTimeoutMs) throws Exception {
        // Writes into the caller's map, which must be mutable, and overwrites any notify_url
        // already there. When notifyUrl is null, the map goes on untouched.
        if (notifyUrl != null) {
            reqData.put("notify_url", notifyUrl);
        }
        return super.unifiedOrder(reqData, connectTimeoutMs, readTimeoutMs);
    }
}
