/*
 * Fixed merchant settings handed to the SDK client. The PKCS12 certificate file is read whole in
 * the constructor, so a missing or unreadable path fails with IOException at creation rather than
 * at the first refund.
 */
package io.gitee.putaoo.easypay.domain.wx;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 商户配置, 商户证书(PKCS12)在创建时读入
 */
public class WxPayConfigImpl implements WXPayConfig {

    private final String appId;
    private final String mchId;
    private final String mchKey;
    private final byte[] certData;

    public WxPayConfigImpl(String appId, String mchId, String mchKey, String certPath) throws IOException {
        this.appId = appId;
        this.mchId = mchId;
        this.mchKey = mchKey;
        this.certData = Files.readAllBytes(Paths.get(certPath));
    }

    @Override
    public String getAppID() {
        return appId;
    }

    @Override
    public String getMchID() {
        return mchId;
    }

    @Override
    public String getKey() {
        return mchKey;
    }

    @Override
    public InputStream getCertStream() {
        // Each call wraps the same stored bytes in a fresh stream, so the certificate can be read
        // again for every refund.
        return new ByteArrayInputStream(certData);
    }

    /**
     * SDK timeouts in milliseconds: 8000 to connect, and 10000 to read below.
     */
    @Override
    public int getHttpConnectTimeoutMs() {
        return 8000;
    }

    @Override
    public int getHttpReadTimeoutMs() {
        return 10000;
    }
}
