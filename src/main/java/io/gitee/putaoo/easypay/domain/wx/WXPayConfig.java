package io.gitee.putaoo.easypay.domain.wx;

/**
 * 微信支付商户配置, 即 wxpay-sdk 的 WXPayConfig
 */
public interface WXPayConfig extends com.github.wxpay.sdk.WXPayConfig {
}
