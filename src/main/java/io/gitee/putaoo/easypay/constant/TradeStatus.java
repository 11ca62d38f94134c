/*
 * Maps trade status codes from Alipay and WeChat Pay onto one enum. A null code marks a state that
 * channel does not report, and UN_DELIVERY has no code for either channel, so neither lookup ever
 * returns it.
 */
package io.gitee.putaoo.easypay.constant;

import java.util.Arrays;
import java.util.Objects;

/**
 * 支付宝/微信返回交易的具体状态
 */
public enum TradeStatus {

    SUCCESS("TRADE_SUCCESS", "SUCCESS"),
    CLOSE("TRADE_CLOSED", "CLOSED"),
    UN_PAY("WAIT_BUYER_PAY", "NOTPAY"),
    FINISH("TRADE_FINISHED", null),
    REFUND(null, "REFUND"),
    REVOKED(null, "REVOKED"),
    PAYING(null, "USERPAYING"),
    FAIL(null, "PAYERROR"),
    UN_DELIVERY(null, null);

    private String ali;
    private String wx;

    TradeStatus(String ali, String wx) {
        this.ali = ali;
        this.wx = wx;
    }

    public String getAli() {
        return ali;
    }

    public String getWx() {
        return wx;
    }

    /**
     * The null guard stops a null status from matching REFUND, the first constant with a null
     * Alipay code. For example, "TRADE_FINISHED" gives FINISH.
     */
    public static TradeStatus fromAli(String aliStatus){
        if (aliStatus == null){
            return null;
        }
        return Arrays.stream(TradeStatus.values())
                .filter(tradeStatus -> Objects.equals(aliStatus, tradeStatus.getAli()))
                .findFirst()
                .orElse(null);
    }

    /**
     * The null guard stops a null status from matching FINISH, the first constant with a null
     * WeChat code. For example, "NOTPAY" gives UN_PAY, while "TRADE_FINISHED" gives null.
     */
    public static TradeStatus fromWx(String wxStatus){
        if (wxStatus == null){
            return null;
        }
        return Arrays.stream(TradeStatus.values())
                .filter(tradeStatus -> Objects.equals(wxStatus, tradeStatus.getWx()))
                .findFirst()
                .orElse(null);
    }

}
