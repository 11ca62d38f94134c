/*
 * Jackson target for the web-authorisation token reply, used for both the code exchange and the
 * refresh; snake-case naming maps access_token, refresh_token and expires_in.
 */
package io.gitee.putaoo.easypay.domain.wx;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Data;

/**
 * 网页授权凭证 (sns/oauth2)
 */
@Data
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class UserAccessToken {
    private String accessToken;
    private Integer expiresIn;
    private String refreshToken;
    private String openid;
    private String scope;
    private Integer errcode;
    private String errmsg;
}
