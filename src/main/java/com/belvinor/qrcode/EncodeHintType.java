package com.belvinor.qrcode;

/**
 * The private constructor makes these two constants the only instances, so callers can compare
 * them by identity.
 */
public final class EncodeHintType {

	/**
	 * Specifies which character encoding to use when encoding.
	 */
	public static final EncodeHintType CHARACTER_SET = new EncodeHintType();

	/**
	 * Specifies what degree of error correction to use.
	 */
	public static final EncodeHintType ERROR_CORRECTION = new EncodeHintType();

	private EncodeHintType() {
	}
}
