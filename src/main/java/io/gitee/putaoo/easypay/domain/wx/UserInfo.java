/*
 * Jackson target for the web-authorisation profile. Every field is one lowercase word, so
 * snake-case naming leaves the keys as they are. errcode stays null on a successful answer.
 */
package io.gitee.putaoo.easypay.domain.wx;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.List;

import lombok.Data;

/**
 * 网页授权用户信息 (sns/userinfo)
 */
@Data
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class UserInfo {
    private String openid;
    private String nickname;
    private Integer sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    private List<String> privilege;
    private String unionid;
    private Integer errcode;
    private String errmsg;
}
