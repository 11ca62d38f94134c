/*
 * Contract that each payment channel implements. payChannel names the channel, and the other
 * methods create a page payment, query, close, refund, query a refund and handle an incoming
 * notice. AlipayHandler, for one, turns the library's request types into channel calls and maps
 * the replies into its response types.
 */
package io.gitee.putaoo.easypay.handler;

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

public interface PayHandler {

    PayChannel payChannel();

    PayResponse create4page(PayRequest request);

    FindOrderResponse find(FindOrderRequest request);

    CloseOrderResponse close(CloseOrderRequest request);

    RefundResponse refund(RefundRequest request);

    FindRefundResponse findRefund(FindRefundRequest request);

    /**
     * Takes the raw servlet request, leaving each handler to parse and verify the notice itself.
     */
    CallbackResponse callback(HttpServletRequest request);

}
