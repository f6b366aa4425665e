package com.lannezo.exception;

/**
 * Base class of the checked exceptions that the case handling throws.
 */
public class ApplicationException extends Exception {

	public ApplicationException(String message) {
		super(message);
	}

	public ApplicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
