package com.belvinor.qrcode;

/**
 * The image a Reader decodes. Scanning itself is done by CaptureActivity with the ZXing library.
 */
public final class BinaryBitmap {
}
