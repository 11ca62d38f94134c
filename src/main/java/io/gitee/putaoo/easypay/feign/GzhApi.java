/*
 * Declares GET calls to a remote HTTP API whose base URL comes from a constant. Feign builds the
 * client from these signatures and decodes each JSON reply into the named domain type. The
 * app-level token from accessToken feeds jsTicket. The per-user token from userAccessToken feeds
 * userInfo and, through its refresh token, refreshUserAccessToken, so those calls follow that
 * order.
 */
package io.gitee.putaoo.easypay.feign;

import io.gitee.putaoo.easypay.constant.WxConstant;
import io.gitee.putaoo.easypay.domain.wx.AccessToken;
import io.gitee.putaoo.easypay.domain.wx.JsTicket;
import io.gitee.putaoo.easypay.domain.wx.UserAccessToken;
import io.gitee.putaoo.easypay.domain.wx.UserInfo;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

@FeignClient(name = "gzh", url = WxConstant.GZH_URL)
public interface GzhApi {

    @GetMapping("/cgi-bin/token?grant_type=client_credential&appid={appId}&secret={appSecret}")
    AccessToken accessToken(@PathVariable("appId") String appId,
                            @PathVariable("appSecret") String appSecret);

    @GetMapping("/sns/oauth2/access_token?appid={appId}&secret={appSecret}&code={code}&grant_type=authorization_code")
    UserAccessToken userAccessToken(@PathVariable("appId") String appId,
                                    @PathVariable("appSecret") String appSecret,
                                    @PathVariable("code") String code);


    @GetMapping("/sns/userinfo?access_token={userAccessToken}&openid={openid}")
    UserInfo userInfo(@PathVariable("userAccessToken") String userAccessToken,
                                @PathVariable("openid") String openid);


    /**
     * Takes the refresh token that came with the user token, not the user token itself.
     */
    @GetMapping("/sns/oauth2/refresh_token?appid={appId}&grant_type=refresh_token&refresh_token={refreshToken}")
    UserAccessToken refreshUserAccessToken(@PathVariable("appId") String appId,
                                           @PathVariable("refreshToken") String refreshToken);


    /**
     * Needs the app-level token from accessToken, not a per-user token.
     */
    @GetMapping("/cgi-bin/ticket/getticket?access_token={accessToken}&type=jsapi")
    JsTicket jsTicket(@PathVariable("accessToken") String accessToken);

}
