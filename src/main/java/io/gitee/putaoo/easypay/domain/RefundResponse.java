/*
 * Serializable refund result, filled only through generated setters, since no fields are final and
 * the only constructor takes no arguments.
 */
package io.gitee.putaoo.easypay.domain;

import java.io.Serializable;

import lombok.Data;

@Data
public class RefundResponse implements Serializable {
    private String orderNo;
    private String outOrderNo;
    private String buyerLogonId;
    private Long refundAmount;
    private String refundNo;
    private String outRefundNo;
}
