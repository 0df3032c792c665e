/*
 * Converts dates between text patterns, epoch milliseconds and Calendar values, building a new
 * SimpleDateFormat on every call. Most string methods parse with FORMAT_MMMM_dd_yyyy_hh_mm_ss read
 * as UTC, then format with another pattern in the device's default zone and locale. When parsing
 * fails they print the stack trace and return null, "" or the current time instead of throwing.
 */
package com.bralerex.utils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeFormatter {
    public static final String FORMAT_MMM_DD_YYYY_HH_MM_A = "MMM dd, yyyy hh:mm a";
    public static final String FORMAT_EEE_MMM_DD_HH_MM_SS_ZZZ_YYY = "EEE MMM dd HH:mm:ss zzz yyyy";
    public static final String FORMAT_MMMM_DD_YYYY_HH_MM_A = "MMMM dd, yyyy hh:mm a";
    public static final String FORMAT_MMMM_dd_yyyy = "MMMM dd, yyyy";
    public static final String FORMAT_MMMM_dd_yyyy_hh_mm_ss = "MMMM, dd yyyy HH:mm:ss";
    /**
     * A two-digit year and no seconds, e.g. "01-05-15 02:30 PM".
     */
    public static final String FORMAT_MM_dd_yy_hh_mm_a = "MM-dd-yy hh:mm a";
    public static final String FORMAT_MM_DD_YYYY = "MM/dd/yyyy";
    public static final String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String FORMAT_MMM_DOT_DD_YYYY_HH_MM_A = "MMM. dd, yyyy hh:mm a";
    public static final String FORMAT_HH_MM_A = "hh:mm a";
    
    /**
     * Parses dateString as UTC text and formats it with format in the default zone, e.g. "January,
     * 05 2015 14:30:00" with FORMAT_MM_DD_YYYY gives "01/05/2015" wherever that UTC moment is
     * still January 5. Returns null if parsing fails.
     */
    public static String getDateInFormat(String dateString,String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_MMMM_dd_yyyy_hh_mm_ss);
    	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String newDateStr = null;
		Date date = new Date();
		try {
			date = sdf.parse(dateString);
			SimpleDateFormat postFormater = new SimpleDateFormat(format);
			newDateStr = postFormater.format(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
    	return newDateStr;
    }
    
    public static String getDateInFormatForFormat(String dateString,String outputFormat,String inputFormat) {
		// The input is read with English names, as Date.toString() prints them in any language.
		SimpleDateFormat sdf = new SimpleDateFormat(inputFormat, Locale.US);
    	// Only yyyy-MM-dd input is read in the device zone, so a bare date keeps its calendar day
    	// when it is reformatted; every other input pattern is read as UTC.
    	if(!inputFormat.equalsIgnoreCase(FORMAT_YYYY_MM_DD)){
    		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    		
    	}
		String newDateStr = null;
		Date date = new Date();
		try {
			date = sdf.parse(dateString);
			SimpleDateFormat postFormater = new SimpleDateFormat(outputFormat);
			newDateStr = postFormater.format(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
    	return newDateStr;
    }
    
    /**
     * Formats epoch milliseconds with outputFormat in the zone of a new Calendar, which is the
     * default zone, and logs that zone's name.
     */
    public static String getLocalDate(long date, String outputFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(outputFormat);
    	Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        DeerVallyLog.i(" Time zone = "  + tz.getDisplayName());
        sdf.setTimeZone(tz);
        Date inputDate = new Date(date);
        return sdf.format(inputDate);
    }
    /**
     * Gives back the same millisecond value it receives; the formatted text is not kept, so
     * outputFormat does not change the result.
     */
    public static Long getLocalDateInLong(long date, String outputFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(outputFormat);
    	Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        sdf.setTimeZone(tz);
        Date inputDate = new Date(date);
        sdf.format(inputDate);
        return inputDate.getTime();
    }
    /**
     * Also gives back its input unchanged as a Long; the UTC formatting result is not kept and
     * only the device zone's name is logged.
     */
    public static Long getUtcDate(long date) {
    	String outputFormat= FORMAT_MMMM_dd_yyyy_hh_mm_ss;
		SimpleDateFormat sdf = new SimpleDateFormat(outputFormat);
    	Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        DeerVallyLog.i(" Time zone = "  + tz.getDisplayName());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date inputDate = new Date(date);
        sdf.format(inputDate);
        return inputDate.getTime();
    }
    
    /**
     * Round-trips the Calendar through Date.toString(), whose English text matches
     * FORMAT_EEE_MMM_DD_HH_MM_SS_ZZZ_YYY, then formats it in the device zone. Returns "" if
     * parsing fails.
     */
    public static String getDateForReservation(Calendar dateINPUT) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_EEE_MMM_DD_HH_MM_SS_ZZZ_YYY, Locale.US);
		String newDateStr = "";
		Date date = new Date();
		try {
			date = sdf.parse(dateINPUT.getTime().toString());
			SimpleDateFormat postFormater = new SimpleDateFormat(FORMAT_MMM_DD_YYYY_HH_MM_A);
			newDateStr = postFormater.format(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
    	return newDateStr;
    }
    
    /**
     * Formats the Calendar's instant in UTC as the text that the parsing methods here read, e.g.
     * 09:30 on January 5, 2015 in UTC+5 gives "January, 05 2015 04:30:00". Returns "" if any
     * exception is thrown.
     */
    public static String getDateInUTC(Calendar dateINPUT) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_EEE_MMM_DD_HH_MM_SS_ZZZ_YYY);
		String newDateStr = "";
		Date date = new Date();
		try {
			date = dateINPUT.getTime();
			SimpleDateFormat postFormater = new SimpleDateFormat(FORMAT_MMMM_dd_yyyy_hh_mm_ss);
			postFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
			newDateStr = postFormater.format(date);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
    	return newDateStr;
    }
    
    public static String getDateStringInUTC(String dateString) {
		// The hours are 24-hour, as in FORMAT_MMMM_dd_yyyy_hh_mm_ss: 12 is noon.
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_MMMM_dd_yyyy_hh_mm_ss);
    	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String newDateStr = null;
		Date date = new Date();
		try {
			date = sdf.parse(dateString);
			// The output is formatted in the default zone, so the day can shift: "January, 05 2015
			// 23:00:00" in UTC+2 gives "01/06/2015".
			SimpleDateFormat postFormater = new SimpleDateFormat(FORMAT_MM_DD_YYYY);
			newDateStr = postFormater.format(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
    	return newDateStr;
    }
    
    /**
     * Returns the parsed UTC instant; on failure it returns the current time, not null.
     */
    public static Date getDateInUTC(String dateString) {
    	 SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_MMMM_dd_yyyy_hh_mm_ss);
	    	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = new Date();
			try {
				date = sdf.parse(dateString);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
	    	return date;
	}
    
    /**
     * Reads a month name and year in the default locale, e.g. "March 2015" gives midnight on March
     * 1, 2015 in the default zone; returns null if parsing fails.
     */
    public static Date convertToDate(String dateString) {    
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
        
        Date convertedDate = null;
		try {
			convertedDate = dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}

        return convertedDate;
    }
    
    /**
     * month is 1-based, so 1 gives January's name in the default locale and 0 or below throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getMonth(int month) {
        return new DateFormatSymbols().getMonths()[month-1];
    }
    
    /**
	 * Given date string with TZ returns date string in local TZ
	 */
	public static String getDateInLocalTZ(String dateString) {
		// The text is read as device-zone time and returned through Date.toString(), so the same
		// instant comes back in a different layout; on failure the current time's text is
		// returned.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		sdf.setTimeZone(TimeZone.getDefault());
		Date date = new Date();
		try {
			date = sdf.parse(dateString);
			sdf.format(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return date.toString();
	}
}
