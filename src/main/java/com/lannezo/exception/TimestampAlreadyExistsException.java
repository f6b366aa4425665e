package com.lannezo.exception;

/**
 * A timestamp not yet stored whose type and sequence the case already has stored.
 */
public class TimestampAlreadyExistsException extends LogicException {

	public TimestampAlreadyExistsException(String pattern, Object[] arguments) {
		super(pattern, arguments);
	}
}
