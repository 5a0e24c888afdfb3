package com.belvinor.util;

import android.text.format.Time;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The Class DateUtils.
 */
public class DateUtils {

	/**
	 * Date from string.
	 *
	 * @param currentDate       the current date
	 * @param currentDateFormat the current date format
	 * @return the date
	 */
	public static Date dateFromString(String currentDate, String currentDateFormat) {
		// Returns null when the text does not match the format; the exception is only printed.
		Date dateObj = null;
		// This constructor uses the default locale and time zone, so month and day names in the
		// format are read in the device language.
		SimpleDateFormat curFormat = new SimpleDateFormat(currentDateFormat);

		try {
			dateObj = curFormat.parse(currentDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateObj;
	}

	/**
	 * System format date.
	 *
	 * @param dateObj the date obj
	 * @return the string
	 */
	public static String systemFormatDate(Date dateObj) {
		String result = "";
		// A null date gives an empty string, so the String overloads also return an empty string
		// when parsing fails.
		if (dateObj == null) {
			result = "";
		} else {
			DateFormat df = DateFormat.getDateInstance();
			result = df.format(dateObj);
		}
		return result;
	}

	/**
	 * System format date.
	 *
	 * @param timestamp the timestamp
	 * @return the string
	 */
	public static String systemFormatDate(Long timestamp) {
		// A null Long throws NullPointerException on unboxing instead of producing an empty
		// string.
		Date dateObj = new Date(timestamp.longValue());
		return systemFormatDate(dateObj);
	}

	/**
	 * System format date.
	 *
	 * @param currentDate       the current date
	 * @param currentDateFormat the current date format
	 * @return the string
	 */
	public static String systemFormatDate(String currentDate,
										  String currentDateFormat) {
		Date dateObj = dateFromString(currentDate, currentDateFormat);
		return systemFormatDate(dateObj);
	}

	/**
	 * System format date time.
	 *
	 * @param dateObj the date obj
	 * @return the string
	 */
	public static String systemFormatDateTime(Date dateObj) {
		String result = "";
		if (dateObj == null) {
			result = "";
		} else {
			DateFormat df = DateFormat.getDateTimeInstance();
			result = df.format(dateObj);
		}
		return result;
	}

	/**
	 * System format date time.
	 *
	 * @param timestamp the timestamp
	 * @return the string
	 */
	public static String systemFormatDateTime(Long timestamp) {
		Date dateObj = new Date(timestamp.longValue());
		return systemFormatDateTime(dateObj);
	}

	/**
	 * System format date time.
	 *
	 * @param currentDate       the current date
	 * @param currentDateFormat the current date format
	 * @return the string
	 */
	public static String systemFormatDateTime(String currentDate,
											  String currentDateFormat) {
		Date dateObj = dateFromString(currentDate, currentDateFormat);
		return systemFormatDateTime(dateObj);
	}

	/**
	 * Gets the current date.
	 *
	 * @return the current date
	 */
	public static String getCurrentDate() {
		Date now = new Date();
		// Milliseconds since the epoch as decimal text; for example, one second after the epoch
		// gives "1000".
		return String.valueOf(now.getTime());
	}

	/**
	 * Checks if is coupon expired.
	 *
	 * @param stampExpiryDate         the stamp expiry date
	 * @param covertedServerToLocalTime the covertedServerToLocal time
	 * @return true, if is coupon expired
	 */
	public static boolean isCouponExpired(String stampExpiryDate, Date covertedServerToLocalTime) {
		SimpleDateFormat curFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date stampDate;
		try {
			stampDate = curFormat.parse(stampExpiryDate);
			// Formatting and then parsing with a day-only pattern drops the time of day. Both
			// dates become midnight in the default zone, so a coupon stays valid through its whole
			// expiry day.
			Date deviceDate = curFormat.parse(curFormat.format(covertedServerToLocalTime));
			if (deviceDate.after(stampDate)) {
				return true;
			} else {
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// An expiry date that cannot be parsed is treated as not expired.
		return false;
	}

	/**
	 * Covert server local time zone.
	 *
	 * @param serverTime the server time
	 * @return the date
	 */
	public static Date covertServerToLocalTimeZone(String serverTime) {
		Date convertedTime = null;

		// EEE and MMM are matched against the default locale's abbreviations, and Z requires a
		// numeric offset such as +0000 at the end of the text.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
		sdf.setTimeZone(TimeZone.getTimeZone(Time.getCurrentTimezone()));
		try {
			convertedTime = sdf.parse(serverTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Null when the server text does not match the pattern.
		return convertedTime;
	}

}
