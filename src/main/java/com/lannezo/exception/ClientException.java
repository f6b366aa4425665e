package com.lannezo.exception;

/**
 * An error met while serving a client's call, such as a failing operation or storage.
 */
public class ClientException extends ApplicationException {

	/**
	 * The three strings are details of the error that callers may give; they are left empty by
	 * the case handling and are not part of the message.
	 */
	public ClientException(String message, String detail1, String detail2, String detail3, Throwable cause) {
		super(message, cause);
	}
}
