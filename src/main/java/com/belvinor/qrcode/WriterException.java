package com.belvinor.qrcode;

/**
 * Thrown when something goes wrong while encoding a barcode.
 */
public final class WriterException extends Exception {

	/**
	 * Default constructor
	 */
	public WriterException() {
		super();
	}

	/**
	 * Carries a message; the default constructor leaves the message null.
	 */
	public WriterException(String message) {
		super(message);
	}
}
