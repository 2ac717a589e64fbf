/*
 * Checked exception for a failed short-message send, optionally carrying a message and the
 * underlying cause.
 */
package com.cytavo.platform.shortmessage.exception;

public class ShortMessageSendException extends Exception {

	private static final long serialVersionUID = -6961538178280065989L;

	public ShortMessageSendException() {
	}

	public ShortMessageSendException(String msg) {
		super(msg);
	}

	public ShortMessageSendException(String msg, Throwable e) {
		super(msg, e);
	}
}
