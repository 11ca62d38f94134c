/*
 * Lists the supported payment channels, each pairing its handler bean name with a Chinese display
 * label.
 */
package io.gitee.putaoo.easypay.constant;

import java.util.Arrays;
import java.util.Objects;

public enum PayChannel {
	// 支付宝支付
	ALIPAY(AlipayConstant.NAME, "支付宝"),

	// 微信支付
	WXPAY(WxConstant.NAME, "微信支付");

	private String name;
	private String chinese;

	PayChannel(String name, String chinese) {
		this.name = name;
		this.chinese = chinese;
	}

	public String getName() {
		return name;
	}

	public String getChinese() {
		return chinese;
	}

	/**
	 * Matches the label exactly and case-sensitively. A null input or an unknown label returns
	 * null; for example, "支付宝" gives ALIPAY.
	 */
	public static PayChannel fromChineseName(String chinese) {
		return Arrays.stream(PayChannel.values())
				.filter(payChannel -> Objects.equals(chinese, payChannel.getChinese()))
				.findFirst()
				.orElse(null);
	}
}
