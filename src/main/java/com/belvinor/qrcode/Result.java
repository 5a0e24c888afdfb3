package com.belvinor.qrcode;

/**
 * What a Reader decodes from an image.
 */
public final class Result {
}
