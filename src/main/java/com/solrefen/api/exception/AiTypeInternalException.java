/*
 * Checked API exception for internal failures, built from a reason, a wrapped cause, or both.
 */
package com.solrefen.api.exception;

public class AiTypeInternalException extends AiTypeException {
	public AiTypeInternalException(String reason) {
		super(reason);
	}
	public AiTypeInternalException(Exception cause) {
		super(cause);
	}
	public AiTypeInternalException(String reason, Exception cause) {
		super(reason, cause);
	}
}
