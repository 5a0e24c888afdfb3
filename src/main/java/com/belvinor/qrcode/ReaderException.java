package com.belvinor.qrcode;

/**
 * The general exception class thrown when something goes wrong during decoding
 * of a barcode.
 */
public abstract class ReaderException extends Exception {

	ReaderException() {
	}

	// stack traces are never filled in
	public final Throwable fillInStackTrace() {
		// Returning null skips stack capture, which makes these exceptions cheap to throw
		// repeatedly.
		return null;
	}
}
