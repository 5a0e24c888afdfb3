package com.belvinor.qrcode;

/**
 * A point of interest in an image, such as a corner of a barcode.
 */
public class ResultPoint {
}
