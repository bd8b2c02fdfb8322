/*
 * Checked API exception that can be raised with or without a reason message.
 */
package com.solrefen.api.exception;

/** Communication timeout. */
public class AiTypeTimeoutException extends AiTypeException {
	public AiTypeTimeoutException() {
		super();
	}
	
	public AiTypeTimeoutException(String reason) {
		super(reason);
	}

}
