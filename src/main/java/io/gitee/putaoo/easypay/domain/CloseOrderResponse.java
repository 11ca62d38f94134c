package io.gitee.putaoo.easypay.domain;

import java.io.Serializable;

import lombok.Data;

/**
 * 交易关闭结果
 */

@Data
public class CloseOrderResponse implements Serializable {
	/**
	 * 订单编号
	 */
	private String orderNo;

	/**
	 * 外部订单号
	 */
	private String outOrderNo;
}
