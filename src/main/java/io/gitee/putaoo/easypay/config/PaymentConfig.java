/*
 * Creates the single PaymentService from every PayHandler bean in the context, which is whichever
 * channel handlers their configs enabled.
 */
package io.gitee.putaoo.easypay.config;

import io.gitee.putaoo.easypay.handler.PayHandler;
import io.gitee.putaoo.easypay.service.PaymentService;
import io.gitee.putaoo.easypay.service.impl.PaymentServiceImpl;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PaymentConfig {
	/**
	 * 支付处理类注入
	 */
	@Bean
	PaymentService paymentService(ApplicationContext applicationContext){
		// orderedStream sorts the handlers by @Order or Ordered. When no channel is enabled it
		// yields an empty list rather than failing.
		List<PayHandler> payHandlers = applicationContext
				.getBeanProvider(PayHandler.class)
				.orderedStream()
				.collect(Collectors.toList());
		return new PaymentServiceImpl(payHandlers);
	}
}
