/*
 * Starts the Spring Boot payment application and scans only the feign subpackage for Feign client
 * interfaces, so those interfaces become injectable beans.
 */
package io.gitee.putaoo.easypay;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;

/**
 * 基于javaSpring的简易支付模块
 */
@SpringBootApplication
@EnableFeignClients(basePackages = "io.gitee.putaoo.easypay.feign")
public class EasyPayApplication {
	public static void main(String[] args) {
		SpringApplication.run(EasyPayApplication.class, args);
	}
}
