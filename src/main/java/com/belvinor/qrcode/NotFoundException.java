package com.belvinor.qrcode;

/**
 * Thrown when no barcode is found in the image.
 */
public final class NotFoundException extends ReaderException {
}
