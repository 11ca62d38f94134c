/*
 * Serializable holder for one payment order, created through the Lombok builder or either
 * constructor, with generated accessors and equality.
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
public class PayRequest implements Serializable {
    private String orderNo;
    private Long orderAmount;
    private String subject;
    private String describe;
    private String terminalIp;
    private Long timeExpire;
    /**
     * Primitive, so it cannot be null and stays false unless set.
     */
    private boolean sandbox = false;
}
