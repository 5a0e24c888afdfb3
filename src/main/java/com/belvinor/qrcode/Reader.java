package com.belvinor.qrcode;

import java.util.Hashtable;

/**
 * Implementations of this interface can decode an image of a barcode in some
 * format. The decoder may optionally receive hints from the caller.
 */
public interface Reader {

	/**
	 * Locates and decodes a barcode in some format within an image.
	 * 
	 * @param image
	 *            image of barcode to decode
	 * @return the decoded result
	 * @throws NotFoundException
	 *             if no potential barcode is found
	 * @throws ChecksumException
	 *             if a potential barcode is found but does not pass its
	 *             checksum
	 * @throws FormatException
	 *             if a potential barcode is found but format is invalid
	 */
	Result decode(BinaryBitmap image) throws NotFoundException,
			ChecksumException, FormatException;

	/**
	 * Locates and decodes a barcode in some format within an image. This method
	 * also accepts hints which may help the implementation decode.
	 * 
	 * @param image
	 *            image of barcode to decode
	 * @param hints
	 *            decoding hints
	 * @return the decoded result
	 * @throws NotFoundException
	 *             if no potential barcode is found
	 * @throws ChecksumException
	 *             if a potential barcode is found but does not pass its
	 *             checksum
	 * @throws FormatException
	 *             if a potential barcode is found but format is invalid
	 */
	Result decode(BinaryBitmap image, Hashtable hints) throws NotFoundException,
			ChecksumException, FormatException;

	/**
	 * Resets any internal state the implementation has after a decode, to
	 * prepare it
	 * for reuse.
	 */
	void reset();
}
