package io.gitee.putaoo.easypay.service;

import io.gitee.putaoo.easypay.constant.PayChannel;
import io.gitee.putaoo.easypay.domain.CallbackResponse;
import io.gitee.putaoo.easypay.domain.CloseOrderRequest;
import io.gitee.putaoo.easypay.domain.CloseOrderResponse;
import io.gitee.putaoo.easypay.domain.FindOrderRequest;
import io.gitee.putaoo.easypay.domain.FindOrderResponse;
import io.gitee.putaoo.easypay.domain.FindRefundRequest;
import io.gitee.putaoo.easypay.domain.FindRefundResponse;
import io.gitee.putaoo.easypay.domain.PayRequest;
import io.gitee.putaoo.easypay.domain.PayResponse;
import io.gitee.putaoo.easypay.domain.RefundRequest;
import io.gitee.putaoo.easypay.domain.RefundResponse;

import javax.servlet.http.HttpServletRequest;

/**
 * 支付相关业务
 *
 */
public interface PaymentService {

    /**
     * 创建页面支付
     */
    PayResponse create4page(PayRequest request, PayChannel channel);

    /**
     * 查询订单
     */
    FindOrderResponse find(FindOrderRequest request, PayChannel channel);

    /**
     * 关闭订单
     */
    CloseOrderResponse close(CloseOrderRequest request, PayChannel channel);

    /**
     * 退款
     */
    RefundResponse refund(RefundRequest request, PayChannel channel);

    /**
     * 查询退款
     */
    FindRefundResponse findRefund(FindRefundRequest request, PayChannel channel);

    /**
     * 支付回调
     */
    CallbackResponse callback(HttpServletRequest request, PayChannel channel);
}
