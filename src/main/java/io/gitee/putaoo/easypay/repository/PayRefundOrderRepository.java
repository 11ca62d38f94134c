/*
 * Spring Data JPA repository giving CRUD and paging for refund orders keyed by Long ids.
 */
package io.gitee.putaoo.easypay.repository;

import io.gitee.putaoo.easypay.domain.entity.PayRefundOrder;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PayRefundOrderRepository extends JpaRepository<PayRefundOrder, Long> {
}
