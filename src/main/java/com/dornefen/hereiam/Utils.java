/*
 * Formats location data for display and parses it back: elapsed time since a fix as a coarse "N
 * units ago" string, latitudes and longitudes as a hemisphere letter plus degrees in one of three
 * styles, and degree strings to signed decimal degrees. The hemisphere formatters pass absolute
 * values down, so only the letter carries the sign.
 */
package com.dornefen.hereiam;

import android.location.Location;

import java.text.DecimalFormat;
import java.util.Date;

public class Utils {

	public static final String sD = "\u00ba";

	public static final int UNITS_METERS = 0;
	public static final int UNITS_FEET = 1;
	public static final int UNITS_MILES = 2;

	public static final int LOCATION_FMT_DDM = 0;
	public static final int LOCATION_FMT_DDMS = 1;
	public static final int LOCATION_FMT_DD = 2;

	private static String[] mDirs = { "N", "NE", "E", "SE", "S", "SW", "W",
			"NW", "N" };

	/**
	 * gpsLast is epoch milliseconds; only the largest nonzero unit is reported, truncated, so
	 * 90,000 ms gives "1 minutes ago". A time in the future yields an empty string.
	 */
	public static String getNiceLastTime(long gpsLast) {
		String res = "";
		Date now = new Date();
		long diff = now.getTime() - gpsLast;

		if (diff < 0)
			return "";

		long diffSeconds = diff / 1000;
		long diffMinutes = diff / (60 * 1000);
		long diffHours = diff / (60 * 60 * 1000);
		// 86,400,000 fits in an int, so the product does not overflow before dividing.
		long diffDays = diff / (60 * 60 * 1000 * 24);

		if (diffDays > 0)
			res = String.valueOf(diffDays) + " days ago";
		else if (diffHours > 0)
			res = String.valueOf(diffHours) + " hours ago";
		else if (diffMinutes > 0)
			res = String.valueOf(diffMinutes) + " minutes ago";
		else
			res = String.valueOf(diffSeconds) + " seconds ago";

		return res;
	}

	public static String getNiceLatitude(double latitude, int mLocationFmt) {
	    StringBuilder sb = new StringBuilder();
	    // Exactly 0 counts as south here, and as west in the longitude version.
	    if (latitude > 0) sb.append("N ");
	    else sb.append("S "); 
	    
	    switch(mLocationFmt) {
	    case LOCATION_FMT_DDM:
	    	sb.append(getDDM(latitude));
	    	break;
	    case LOCATION_FMT_DDMS:
	    // Any unknown format value falls through to degrees, minutes and seconds.
	    default:
	    	sb.append(getDDMS(latitude));
	    	break;
	    case LOCATION_FMT_DD:
	    	sb.append(getDD(latitude));
	    	break;
	    }
	    return sb.toString();
	}	

	/**
	 * Example "48°30'15\"w": upper-casing, turning the degree sign and apostrophe into colons and
	 * dropping the quote and spaces gives "48:30:15W"; W sets neg, the letters are stripped,
	 * Location.convert returns about 48.5042 and the result is -48.5042. Input that convert
	 * rejects returns 0.
	 */
	public static double String2Degrees(String s) {
		double res = 0;
		s = s.toUpperCase().replace("\u00b0", ":").replace("'", ":").replace("\"", "");
		s = s.replace(" ", "");
		boolean neg = false;
		if (s.contains("W")) neg= true; 
		if (s.contains("S")) neg= true;		
		s = s.replace("N", "").replace("E", "").replace("W", "").replace("S", "");
		try {
			res = Location.convert(s);		
		} catch (IllegalArgumentException e) {
			return res;
		}
		// Math.abs keeps a leading minus and a W or S letter from cancelling into a positive
		// value.
		if (neg) res = - Math.abs(res);
		return res;		
	}
	
	public static String getNiceLongtitude(double longitude, int mLocationFmt) {
	    StringBuilder sb = new StringBuilder();
	    if (longitude > 0) sb.append("E ");
	    else sb.append("W "); 
	    
	    switch(mLocationFmt) {
	    case LOCATION_FMT_DDM:
	    	sb.append(getDDM(longitude));
	    	break;
	    case LOCATION_FMT_DDMS:
	    default:
	    	sb.append(getDDMS(longitude));
	    	break;
	    case LOCATION_FMT_DD:
	    	sb.append(getDD(longitude));
	    	break;
	    }
	    return sb.toString();
	}

	/**
	 * 48.5125 gives 48 whole degrees and 0.5125 × 60 = 30.75 minutes, printed as 48°30.750'.
	 */
	private static String getDDM(double coord) {
		if (coord < 0) {			
			coord = -coord;
		}
		
		int hh = (int) Math.floor(coord);
		coord = coord - hh;
		coord = coord * 60;
		double mm = coord;

	    DecimalFormat df = new DecimalFormat("00.000");
		
	    String ret =
			String.format("%s\u00b0%s'", hh,
					df.format(mm));
	   return ret;
	}
	
	private static String getDDMS(double coord) {
		if (coord < 0) {			
			coord = -coord;
		}
		
		// Example 48.999999: 48 degrees, 59 minutes and about 59.9964 seconds, which the carry
		// below turns into 49°0'00.00". Minutes are printed without padding.
		int hh = (int) Math.floor(coord);
		coord = coord - hh;
		coord = coord * 60;
		int mm = (int) Math.floor(coord);
		coord = coord - mm;
		coord = coord * 60;
		double ss = coord;
		// Seconds that would show as 60.00 carry into the minutes, and 60 minutes into the degrees.
		if (ss >= 59.995) { ss = 0; mm++; }
		if (mm == 60) { mm = 0; hh++; }

	    DecimalFormat df = new DecimalFormat("00.00");
		
	    String ret =
			String.format("%s\u00b0%s'%s\"", hh, mm,
					df.format(ss));
	   return ret;
	}
	
	
	/**
	 * Keeps the sign, so -3.5 gives "-03.50000"; replacing commas gives a period where the default
	 * locale uses a comma separator.
	 */
	public static String getPlainDD(double coord) {
		
	    DecimalFormat df = new DecimalFormat("00.00000");	
	    
	    String ret =
			String.format("%s", df.format(coord));
	    ret = ret.replace(",", ".");
	    return ret;		
	}	

	
	/**
	 * Drops the sign and keeps the locale's decimal separator; 2.5 gives 02.50000°.
	 */
	public static String getDD(double coord) {

		if (coord < 0) {			
			coord = -coord;
		}

	    DecimalFormat df = new DecimalFormat("00.00000");
		
	    String ret =
			String.format("%s\u00b0", df.format(coord));
	   return ret;
	}	
	
}
