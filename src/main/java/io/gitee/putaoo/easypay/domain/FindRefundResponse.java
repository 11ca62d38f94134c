package io.gitee.putaoo.easypay.domain;

import io.gitee.putaoo.easypay.constant.RefundStatus;

import java.io.Serializable;

import lombok.Data;

/**
 * 退款查询结果
 */
@Data
public class FindRefundResponse implements Serializable {
	/**
	 * 订单编号
	 */
	private String orderNo;

	/**
	 * 外部订单号
	 */
	private String outOrderNo;

	/**
	 * 退款单号
	 */
	private String refundNo;

	/**
	 * 订单金额, 单位分
	 */
	private Long orderAmount;

	/**
	 * 退款金额, 单位分
	 */
	private Long refundAmount;

	/**
	 * 退款原因
	 */
	private String refundReason;

	/**
	 * 退款状态
	 */
	private RefundStatus refundStatus;
}
