/*
 * Binds easy.pay.wxpay.*: the notify URL at the top level, app id, merchant number and API key
 * under config.*, and the refund certificate's location under cert.*.
 */
package io.gitee.putaoo.easypay.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 微信支付配置 easy.pay.wxpay
 */
@Data
@ConfigurationProperties(prefix = "easy.pay.wxpay")
public class WxPayProperties {

    /**
     * Both nested objects start non-null, so getConfig() and getCert() can be chained even when
     * none of their keys are configured.
     */
    private Config config = new Config();

    private Cert cert = new Cert();

    /**
     * 异步通知地址
     */
    private String notifyUrl;

    @Data
    public static class Config {
        private String appId;
        private String mchId;

        /**
         * 商户平台API密钥
         */
        private String mchKey;
    }

    /**
     * 商户证书(PKCS12, 密码为商户号), 退款时使用
     */
    @Data
    public static class Cert {
        private String certPath;
        private String certName;
    }
}
