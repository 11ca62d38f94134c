package io.gitee.putaoo.easypay.domain;

import java.io.Serializable;

import lombok.Data;

/**
 * 页面支付结果
 */
@Data
public class PayResponse implements Serializable {
	/**
	 * 支付地址
	 */
	private String payUrl;
}
