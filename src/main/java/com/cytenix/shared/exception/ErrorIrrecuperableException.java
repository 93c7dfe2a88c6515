/*
 * Unchecked exception for an error the caller cannot recover from, with an optional cause.
 */
package com.cytenix.shared.exception;

public class ErrorIrrecuperableException extends RuntimeException {
    private static final long serialVersionUID = 7294467692222875654L;

    public ErrorIrrecuperableException(String message) {
        super(message);
    }

    public ErrorIrrecuperableException(String message, Throwable e) {
        super(message, e);
    }
}
