/*
 * Builds the WeChat Pay handler bean from bound WxPayProperties. One WXPayConfig made of app id,
 * merchant id, merchant key and certificate file path feeds two WXPay clients. The two clients
 * share the notify URL and differ only in the third argument, false for one and true for the
 * other.
 */
package io.gitee.putaoo.easypay.config;

import io.gitee.putaoo.easypay.constant.WxConstant;
import io.gitee.putaoo.easypay.domain.wx.WXPay;
import io.gitee.putaoo.easypay.domain.wx.WXPayConfig;
import io.gitee.putaoo.easypay.domain.wx.WxPayConfigImpl;
import io.gitee.putaoo.easypay.handler.PayHandler;
import io.gitee.putaoo.easypay.handler.WxpayHandler;

import java.io.File;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(WxPayProperties.class)
public class WxpayConfig {

    /**
     * The bean is created only when easy.pay.wxpay.enable is "true". Any exception thrown by these
     * constructors aborts the bean creation and with it the context startup.
     */
    @Bean(WxConstant.NAME)
    @ConditionalOnProperty(name = "easy.pay.wxpay.enable", havingValue = "true")
    PayHandler wxpayHandler(WxPayProperties wxPayProperties) throws Exception {
        // The certificate path is the directory, then the platform separator, then the file name.
        // For example, certs and a.p12 give certs/a.p12 on Unix.
        WXPayConfig wxPayConfig = new WxPayConfigImpl(wxPayProperties.getConfig().getAppId(),
                wxPayProperties.getConfig().getMchId(),
                wxPayProperties.getConfig().getMchKey(),
                wxPayProperties.getCert().getCertPath() + File.separator + wxPayProperties.getCert().getCertName());
        WXPay wxPay = new WXPay(wxPayConfig,  wxPayProperties.getNotifyUrl(), false);
        WXPay wxPaySandbox = new WXPay(wxPayConfig, wxPayProperties.getNotifyUrl(), true);
        return new WxpayHandler(wxPay, wxPaySandbox, wxPayProperties);

    }

}
