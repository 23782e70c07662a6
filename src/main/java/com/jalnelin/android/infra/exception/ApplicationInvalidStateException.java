/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.jalnelin.android.infra.exception;

public class ApplicationInvalidStateException extends RuntimeException {
    public ApplicationInvalidStateException(String msg) {
        super(msg);
    }
}
