/*
 * Unchecked exception, so handler methods throw it without declaring it, carrying a fixed message.
 */
package io.gitee.putaoo.easypay.exception;

public class PayException extends RuntimeException {

    private String message;

    public PayException(String message) {
        super(message);
        this.message = message;
    }

}
