/*
 * Abstract checked base for the API's exceptions; each constructor hands its reason, cause or both
 * straight to Exception.
 */
package com.solrefen.api.exception;

public abstract class AiTypeException extends Exception {
    public AiTypeException() {
        super();
    }
    public AiTypeException(String reason) {
        super(reason);
    }
    public AiTypeException(Exception cause) {
        super(cause);
    }
    public AiTypeException(String reason, Exception cause) {
        super(reason, cause);
    }
}
