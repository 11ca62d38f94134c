package io.gitee.putaoo.easypay.constant;

/**
 * 支付宝相关常量
 */
public interface AlipayConstant {
	/**
	 * The "alipay" bean name and PayChannel.ALIPAY's name.
	 */
	String NAME = "alipay";
	/**
	 * 支付宝开放平台接入地址
	 */
	String URL = "https://openapi.alipay.com/gateway.do";

	/**
	 * 沙盒环境(主沙盒)
	 */
	String ALIPAY_GATEWAY_OPEN_DEV = "https://openapi.alipaydev.com/gateway.do";
}
