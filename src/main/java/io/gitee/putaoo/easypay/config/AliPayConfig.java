/*
 * Builds the Alipay payment handler bean from bound AlipayProperties. It gives the handler two SDK
 * clients that share one app id, key pair, JSON format, UTF-8 charset and RSA2 signing, and differ
 * only in gateway address.
 */
package io.gitee.putaoo.easypay.config;

import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;

import io.gitee.putaoo.easypay.constant.AlipayConstant;
import io.gitee.putaoo.easypay.handler.AlipayHandler;
import io.gitee.putaoo.easypay.handler.PayHandler;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(AlipayProperties.class)
public class AliPayConfig {

    /**
     * The bean is registered under AlipayConstant.NAME and only when easy.pay.alipay.enable is
     * exactly "true". Otherwise no bean exists, and PaymentConfig collects no Alipay handler.
     */
    @Bean(AlipayConstant.NAME)
    @ConditionalOnProperty(name = "easy.pay.alipay.enable", havingValue = "true")
    PayHandler alipayHandler(AlipayProperties alipayProperties){
        // Argument order matters here: the client built on the URL gateway comes first and the
        // client built on ALIPAY_GATEWAY_OPEN_DEV comes second.
        return new AlipayHandler(
                createAlipayClient(AlipayConstant.URL, alipayProperties),
                createAlipayClient(AlipayConstant.ALIPAY_GATEWAY_OPEN_DEV, alipayProperties),
                alipayProperties
        );
    }

    /**
     * 创建支付宝客户端
     */
    private AlipayClient createAlipayClient(String url, AlipayProperties alipayProperties){
        return new DefaultAlipayClient(
            url,
                alipayProperties.getConfig().getAppId(),
                alipayProperties.getConfig().getPrivateKey(),
            "json",
            "UTF-8",
                alipayProperties.getPublicKey(),
            "RSA2"
    );
    }
    


}
