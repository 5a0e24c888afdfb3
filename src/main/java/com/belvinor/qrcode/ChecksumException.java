package com.belvinor.qrcode;

/**
 * Thrown when a barcode is found but does not pass its checksum.
 */
public final class ChecksumException extends ReaderException {
}
