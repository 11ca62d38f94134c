/*
 * Spring Data JPA repository storing pay callback records under Long ids.
 */
package io.gitee.putaoo.easypay.repository;

import io.gitee.putaoo.easypay.domain.entity.PayCallBack;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PayCallBackRepository extends JpaRepository<PayCallBack, Long> {
}
