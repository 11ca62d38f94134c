package io.gitee.putaoo.easypay.constant;

/**
 * 微信支付相关常量
 */
public interface WxConstant {
	/**
	 * The "wxpay" bean name and PayChannel.WXPAY's name.
	 */
	String NAME = "wxpay";
	String URL = "api.mch.weixin.qq.com";
    /**
     * 微信公众号接口地址
     */
    String GZH_URL = "https://api.weixin.qq.com";
}
