/*
 * String helpers for message formatting, blank checks, file-name normalization, and converting UTC
 * timestamps to the device's time zone.
 */
package cn.lorvolia.keepsecret.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

public final class StringUtils {
	
	public static String format(String str, String ...params) {
		// Only one to four arguments are applied. With five or more, result stays the raw
		// template, and the cleanup below strips any "%n$s" placeholders, as it also does for such
		// text arriving inside an argument.
		String result = str;
		if (params != null && params.length > 0) {
			if (params.length == 1) {
				result = String.format(str, params[0]);
			} else if (params.length == 2) {
				result = String.format(str, params[0], params[1]);
			} else if (params.length == 3) {
				result = String.format(str, params[0], params[1], params[2]);
			} else if (params.length == 4) {
				result = String.format(str, params[0], params[1], params[2], params[3]);
			}

			if (result.indexOf("$s") != -1) {
				result = result.replaceAll("%[0-9]\\$s", "");
			}
		}
		return result;
	}
	
	
	/**
	 * Check if string is either null or empty
	 * @param s the string to check
	 * @return true if nonexistent
	 */
	public static boolean isEmpty(String s) {
		return (s == null || s.trim().equals(""));
	}
	
	
	public static String normalizeFileName(String oriName) {
		String name = oriName;
		if (name != null && name.length() > 0) {
    		// Spaces and URL-encoded spaces both become underscores; for example, "My File.PDF"
    		// becomes "My_File.PDF".
    		name = name.replace(' ', '_');
    		name = name.replace("%20", "_");
    		

    		String base = name;
    		if (name.indexOf("file://") != -1) {
    			base = name.substring("file://".length());
    		}
   			// Names made only of ASCII letters, digits and the characters _ . - ( ) / \ are
   			// lower-cased whole, so the example gives "my_file.pdf". Any other character keeps the
   			// name's case and lower-cases only the text after the last dot.
   			if (Pattern.matches("[a-zA-Z_0-9\\.\\-\\(\\)\\\\/]+", base)) {
   				name = name.toLowerCase();
   			} else if (name.indexOf('.') != -1) {
    			// only lower-case the extension
    			int p = name.lastIndexOf('.');
    			if (p != -1 && name.length() > p + 1) {
    				name = name.substring(0, p + 1) + name.substring(p + 1).toLowerCase();
    			}
    		}
		}
		return name;
	}
	
	
	/**
	 * Re-formats a UTC date string (yyyy-MM-dd HH:mm:ss) into the default time zone
	 * @param str date string to format
	 * @return localized date string
	 */

	public static String formatDate(String str) {
		String result = str;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			// The input is read as UTC and printed in the device's zone with the zone name
			// attached; unparseable input is returned as given.
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = formatter.parse(str);
			
			formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss z");
			formatter.setTimeZone(TimeZone.getDefault());
			result = formatter.format(date.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
