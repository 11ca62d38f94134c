/*
 * Spring Data JPA repository for pay orders, whose order-number lookup query Spring derives from
 * the method name.
 */
package io.gitee.putaoo.easypay.repository;

import io.gitee.putaoo.easypay.domain.entity.PayOrder;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PayOrderRepository extends JpaRepository<PayOrder, Long> {
    PayOrder findPayOrderByOrderNo(String orderNo);
}
