/*
 * Routes each payment operation to the handler whose payChannel() matches the requested channel,
 * then forwards the request unchanged and returns that handler's response. Spring supplies every
 * PayHandler bean as a list through the constructor. The handler is looked up again on each call,
 * and the list is the only state. An unmatched channel raises PayException before any handler
 * runs.
 */
package io.gitee.putaoo.easypay.service.impl;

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
import io.gitee.putaoo.easypay.exception.PayException;
import io.gitee.putaoo.easypay.handler.PayHandler;
import io.gitee.putaoo.easypay.service.PaymentService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Service;

@Service
public class PaymentServiceImpl implements PaymentService {

    /**
     * Order matters: if two handlers report the same channel, the one earlier in this list always
     * wins.
     */
    private final List<PayHandler> handlers;

    public PaymentServiceImpl(List<PayHandler> payHandlers) {
        this.handlers = payHandlers;
    }

    @Override
    public PayResponse create4page(PayRequest request, PayChannel channel) {
        // Each of the six operations follows this shape: look up the handler, then pass along only
        // the request; the channel is used just for the lookup.
        return this.payHandler(channel).create4page(request);
    }

    @Override
    public FindOrderResponse find(FindOrderRequest request, PayChannel channel) {
        return this.payHandler(channel).find(request);
    }

    @Override
    public CloseOrderResponse close(CloseOrderRequest request, PayChannel channel) {
        return this.payHandler(channel).close(request);
    }

    @Override
    public RefundResponse refund(RefundRequest request, PayChannel channel) {
        return this.payHandler(channel).refund(request);
    }

    @Override
    public FindRefundResponse findRefund(FindRefundRequest request, PayChannel channel) {
        return this.payHandler(channel).findRefund(request);
    }

    @Override
    public CallbackResponse callback(HttpServletRequest request, PayChannel channel) {
        return this.payHandler(channel).callback(request);
    }

    /**
     * Linear scan compares channels by identity (==) and keeps the first match; with no match it
     * throws PayException whose message appends the channel's Chinese name.
     */
    private PayHandler payHandler(PayChannel payChannel) {
        return handlers.stream().filter(handler -> payChannel == handler.payChannel()).findFirst()
                .orElseThrow(() -> new PayException("不支持的支付方式 " + payChannel.getChinese()));
    }

}
