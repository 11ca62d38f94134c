/*
 * Holds the channel-neutral result of a callback: order, third-party and refund numbers, channel,
 * total and refund amounts, buyer details, messages and the mapped TradeStatus.
 */
package io.gitee.putaoo.easypay.domain;

import io.gitee.putaoo.easypay.constant.PayChannel;
import io.gitee.putaoo.easypay.constant.TradeStatus;

import java.io.Serializable;

import lombok.Data;

/**
 * 回调信息
 */
@Data
public class CallbackResponse implements Serializable {
	/**
	 * 通知接收时间
	 */
	private long notifyTime;

	/**
	 * 三方订单id
	 */
	private String thirdTradeNo;

	/**
	 * 订单id
	 */
	private String tradeNo;

	/**
	 * 退款单号
	 */
	private String refundNo;

	/**
	 * 支付通道
	 */
	private PayChannel payChannel;

	/**
	 * 支付总额
	 */
	private long amount;

	/**
	 * 退款金额
	 */
	private long refundAmount;

	/**
	 * 商品名称
	 */
	private String subject;


	/**
	 * 描述/消息
	 */
	private String describe;


	/**
	 * 交易付款时间, 部分支付方式支持
	 */
	private String tradePaymentTime;

	/**
	 * 产品通道的买家id
	 */
	private String buyerId;

	/**
	 * 买家姓名
	 */
	private String buyerName;


	/**
	 * 买家登录账户id
	 */
	private String buyerLogonId;


	/**
	 * 后端自定义消息返回
	 */
	private String content;


	/**
	 * 交易状态
	 */
	private TradeStatus tradeStatus;

	/**
	 * Returns true only for TradeStatus.SUCCESS, so FINISH, any other status and a null status all
	 * count as not successful.
	 */
	public boolean isSuccess(){
		return tradeStatus == TradeStatus.SUCCESS;
	}


}
