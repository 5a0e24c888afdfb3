/*
 * Reads string, int (with a fallback) and boolean values by key.
 */
package com.belvinor.ganalytics;

interface ParameterLoader {
	
	public String getString(String key);
	public int getInt(String key, int defaultValue);
	public boolean getBoolean(String key);
	
}
