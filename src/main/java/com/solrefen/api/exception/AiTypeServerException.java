/*
 * Checked API exception that takes either a message or a wrapped cause, never both in one
 * constructor.
 */
package com.solrefen.api.exception;

/**
 * Exceptions reported by the server.
 */
public class AiTypeServerException extends AiTypeException {

    public AiTypeServerException(String reason) {
        super(reason);
    }
    public AiTypeServerException(Exception cause) {
        super(cause);
    }
}
