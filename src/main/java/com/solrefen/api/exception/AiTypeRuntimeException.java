/*
 * Unchecked API exception carrying only a reason message, so callers need not declare it.
 */
package com.solrefen.api.exception;

public class AiTypeRuntimeException extends RuntimeException {
	public AiTypeRuntimeException(String reason) {
		super(reason);
	}
}
