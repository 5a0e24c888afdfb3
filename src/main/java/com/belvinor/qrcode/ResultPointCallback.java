package com.belvinor.qrcode;

/**
 * Callback which is invoked when a possible result point (significant
 * point in the barcode image such as a corner) is found.
 */
public interface ResultPointCallback {

	/**
	 * The point is only a candidate, and decoding may still fail afterwards.
	 */
	void foundPossibleResultPoint(ResultPoint point);

}
