package com.lannezo.exception;

import java.text.MessageFormat;

/**
 * A call that breaks a rule of the case handling. The message is the pattern formatted by
 * MessageFormat with the arguments.
 */
public class LogicException extends ApplicationException {

	public LogicException(String pattern, Object[] arguments) {
		super(MessageFormat.format(pattern, arguments));
	}
}
