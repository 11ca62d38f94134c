/*
 * Serializable holder for one refund's order and refund identifiers, amounts and reason, created
 * through the Lombok builder or constructors.
 */
package io.gitee.putaoo.easypay.domain;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class RefundRequest implements Serializable {
    private String orderNo;
    private String outOrderNo;
    private String refundNo;
    private Long refundAmount;
    private Long orderAmount;
    private String refundReason;
    /**
     * Primitive flag, false unless explicitly set.
     */
    private boolean sandbox = false;
}
