/*
 * Jackson target for the JS-SDK ticket reply; snake-case naming maps expires_in to expiresIn, and
 * errcode with errmsg carry the answer's status.
 */
package io.gitee.putaoo.easypay.domain.wx;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Data;

/**
 * JS-SDK 临时票据 (cgi-bin/ticket/getticket)
 */
@Data
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class JsTicket {
    private String ticket;
    private Integer expiresIn;
    private Integer errcode;
    private String errmsg;
}
