package com.belvinor.qrcode;

/**
 * Thrown when a barcode is found but its format is invalid.
 */
public final class FormatException extends ReaderException {
}
