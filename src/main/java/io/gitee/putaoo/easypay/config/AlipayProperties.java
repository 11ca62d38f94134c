/*
 * Binds the easy.pay.alipay.* settings. The gateway public key and the notify and return URLs sit
 * at the top level, and the app id and PKCS8 private key bind under easy.pay.alipay.config.*.
 */
package io.gitee.putaoo.easypay.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 支付宝配置 easy.pay.alipay
 */
@Data
@ConfigurationProperties(prefix = "easy.pay.alipay")
public class AlipayProperties {

    /**
     * Created up front, so config.* keys bind into an existing object and getConfig() is not null
     * even when no such key is set.
     */
    private Config config = new Config();

    /**
     * 支付宝公钥
     */
    private String publicKey;

    /**
     * 异步通知地址
     */
    private String notifyUrl;

    /**
     * 支付完成后的跳转地址, 可不配置
     */
    private String returnUrl;

    @Data
    public static class Config {
        private String appId;

        /**
         * 商户应用私钥(PKCS8)
         */
        private String privateKey;
    }
}
