/*
 * Maps refund status codes returned by Alipay and WeChat Pay onto one enum. A null code means that
 * channel has no matching value.
 */
package io.gitee.putaoo.easypay.constant;

import java.util.Arrays;
import java.util.Objects;

/**
 * 支付宝/微信返回退款的具体状态
 */
public enum RefundStatus {
	SUCCESS("REFUND_SUCCESS", "SUCCESS"), // 退款成功
	UN_REFUND(null, null), // 未退款
	PART_REFUND(null, null), // 部分退款
	CLOSE(null, "REFUNDCLOSE"), // 退款关闭
	PROCESSING(null, "PROCESSING"), // 退款处理中
	CHANGE(null, "CHANGE"), // 退款异常
	;


	private String ali;
	private String wx;

	RefundStatus(String ali, String wx) {
		this.ali = ali;
		this.wx = wx;
	}

	public String getAli() {
		return ali;
	}

	public String getWx() {
		return wx;
	}

	/**
	 * Without the null guard, a null status would equal UN_REFUND's null code. SUCCESS is the only
	 * constant with an Alipay code, so any other string gives null.
	 */
	public static RefundStatus fromAli(String status) {
		if (status == null) {
			return null;
		}
		return Arrays.stream(RefundStatus.values())
				.filter(refundStatus -> Objects.equals(status, refundStatus.getAli()))
				.findFirst()
				.orElse(null);
	}

	/**
	 * The guard stops a null status from matching UN_REFUND. For example, "REFUNDCLOSE" gives
	 * CLOSE, while UN_REFUND and PART_REFUND are never returned.
	 */
	public static RefundStatus fromWx(String wxStatus) {
		if (wxStatus == null) {
			return null;
		}
		return Arrays.stream(RefundStatus.values())
				.filter(refundStatus -> Objects.equals(wxStatus, refundStatus.getWx()))
				.findFirst()
				.orElse(null);
	}
}
