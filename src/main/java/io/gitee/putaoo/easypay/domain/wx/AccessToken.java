/*
 * Jackson target for the official account token reply; snake-case naming maps access_token and
 * expires_in, and errcode with errmsg hold error answers.
 */
package io.gitee.putaoo.easypay.domain.wx;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Data;

/**
 * 公众号接口调用凭证 (cgi-bin/token)
 */
@Data
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class AccessToken {
    private String accessToken;
    private Integer expiresIn;
    private Integer errcode;
    private String errmsg;
}
