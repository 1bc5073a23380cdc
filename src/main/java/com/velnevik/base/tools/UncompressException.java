package com.velnevik.base.tools;

/**
 * An archive could not be read or extracted.
 */
public class UncompressException extends Exception {
	private static final long serialVersionUID = 1L;

	public UncompressException(String message) {
		super(message);
	}

	public UncompressException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
