package io.gitee.putaoo.easypay.domain;

import java.io.Serializable;

import lombok.Data;

/**
 * 退款查询请求
 */
@Data
public class FindRefundRequest implements Serializable {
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
	 * 是否沙盒
	 */
	private boolean sandbox = false;
}
