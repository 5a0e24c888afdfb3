package com.belvinor.qrcode.reedsolomon;

/**
 * Thrown when an exception occurs during Reed-Solomon decoding, such as when
 * there are too many errors to correct.
 */
public final class ReedSolomonException extends Exception {

	/**
	 * This is the only constructor, so every instance carries a failure message.
	 */
	public ReedSolomonException(String message) {
		super(message);
	}
}
