package io.gitee.putaoo.easypay.domain;

import io.gitee.putaoo.easypay.constant.TradeStatus;

import java.io.Serializable;

import lombok.Data;

/**
 * 交易查询结果
 */
@Data
public class FindOrderResponse implements Serializable {
	/**
	 * 订单编号
	 */
	private String orderNo;

	/**
	 * 外部订单号
	 */
	private String outOrderNo;

	/**
	 * 买家id
	 */
	private String buyerId;

	/**
	 * 买家登录账户id
	 */
	private String buyerLogonId;

	/**
	 * 买家姓名
	 */
	private String buyerName;

	/**
	 * 交易状态
	 */
	private TradeStatus tradeStatus;

	/**
	 * 订单金额, 单位分
	 */
	private Long orderAmount;

	/**
	 * 支付完成时间(毫秒)
	 */
	private Long finishTime;
}
