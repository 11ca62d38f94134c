/*
 * Calls the official account API client end to end. It covers a token followed by a JS-SDK ticket,
 * the web-authorisation code exchange with its profile fetch and refresh, and the error answers
 * for tokens that were never issued.
 */
package io.gitee.putaoo.easypay;

import static org.assertj.core.api.Assertions.assertThat;

import io.gitee.putaoo.easypay.domain.wx.AccessToken;
import io.gitee.putaoo.easypay.domain.wx.JsTicket;
import io.gitee.putaoo.easypay.domain.wx.UserAccessToken;
import io.gitee.putaoo.easypay.domain.wx.UserInfo;
import io.gitee.putaoo.easypay.feign.GzhApi;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.TestPropertySource;

@SpringBootTest
@TestPropertySource(locations = "file:stubs/application.properties")
class GzhApiTest {

    @Autowired
    GzhApi gzhApi;

    @Test
    void accessTokenThenJsTicket() {
        // The reply's lifetime is expected to be 7200.
        AccessToken token = gzhApi.accessToken("wx0000000000000001", "secret");
        assertThat(token.getExpiresIn()).isEqualTo(7200);

        // The token from the first call authorises the ticket request; errcode 0 comes with a
        // ticket on success.
        JsTicket ticket = gzhApi.jsTicket(token.getAccessToken());
        assertThat(ticket.getErrcode()).isZero();
        assertThat(ticket.getTicket()).isNotBlank();
    }

    @Test
    void userAccessTokenThenUserInfoThenRefresh() {
        UserAccessToken token = gzhApi.userAccessToken("wx0000000000000001", "secret", "code-1");
        // The openid returned with the user token selects whose profile is read.
        UserInfo user = gzhApi.userInfo(token.getAccessToken(), token.getOpenid());
        assertThat(user.getOpenid()).isEqualTo(token.getOpenid());
        assertThat(user.getNickname()).isNotBlank();

        // Refreshing needs only the app id and the refresh token, and yields a new access token
        // for the same user.
        UserAccessToken refreshed = gzhApi.refreshUserAccessToken("wx0000000000000001", token.getRefreshToken());
        assertThat(refreshed.getOpenid()).isEqualTo(token.getOpenid());
        assertThat(refreshed.getAccessToken()).isNotEqualTo(token.getAccessToken());
        // A successful profile answer has no errcode at all, hence null rather than 0.
        assertThat(gzhApi.userInfo(refreshed.getAccessToken(), token.getOpenid()).getErrcode()).isNull();
    }

    @Test
    void unknownTokenGetsErrorAnswer() {
        // Both endpoints answer an unknown token with the same error code in the body instead of
        // failing the call.
        assertThat(gzhApi.jsTicket("not-issued").getErrcode()).isEqualTo(40001);
        assertThat(gzhApi.userInfo("not-issued", "o-1").getErrcode()).isEqualTo(40001);
    }
}
