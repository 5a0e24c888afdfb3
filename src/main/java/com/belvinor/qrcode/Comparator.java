package com.belvinor.qrcode;

/**
 * A simple interface for comparing two objects.
 */
public interface Comparator {

	/**
	 * compare two objects.
	 * 
	 * @param a
	 *            first object
	 * @param b
	 *            second object
	 * @return int
	 */
	int compare(Object a, Object b);
}
