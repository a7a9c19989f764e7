/*
 * Checks Utils' coordinate text in each format, the parsing of such text back to signed degrees,
 * and the relative "ago" text for past times.
 */
package com.dornefen.hereiam;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void coordinatesShowHemisphereAndEachFormat() {
		// 12.5 degrees is 12 degrees and 0.5 x 60 = 30 minutes, shown with three decimals in the
		// DDM format.
		assertEquals("N 12\u00b030.000'", Utils.getNiceLatitude(12.5, Utils.LOCATION_FMT_DDM));
		// Here 0.5125 x 60 = 30.75 minutes, and 0.75 x 60 = 45 seconds; the negative sign becomes
		// S.
		assertEquals("S 12\u00b030'45.00\"", Utils.getNiceLatitude(-12.5125, Utils.LOCATION_FMT_DDMS));
		assertEquals("E 07.25000\u00b0", Utils.getNiceLongtitude(7.25, Utils.LOCATION_FMT_DD));
		// Format code 9 is expected to give the degrees, minutes and seconds layout; -0.5 gives W
		// with 0 degrees.
		assertEquals("W 0\u00b030'00.00\"", Utils.getNiceLongtitude(-0.5, 9));
		// Drops the sign and pads whole degrees to two digits.
		assertEquals("03.10000\u00b0", Utils.getDD(-3.1));
	}

	@Test
	public void plainDegreesKeepSignAndDotInCommaLocale() {
		Locale locale = Locale.getDefault();
		// The German locale uses a comma for decimals; the expected dot shows the text does not
		// follow the locale. The finally block restores the default for later tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("-03.10000", Utils.getPlainDD(-3.1));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void textToDegreesWithSouthOrWestNegativeAndUnparseableZero() {
		assertEquals(12.5, Utils.String2Degrees("N 12\u00b030'"), 1e-9);
		assertEquals(-12.5125, Utils.String2Degrees("S 12\u00b030'45\""), 1e-9);
		// A lowercase w still counts as west and makes the value negative.
		assertEquals(-7.25, Utils.String2Degrees("w 7.25"), 1e-9);
		// Text that does not parse gives exactly 0.
		assertEquals(0, Utils.String2Degrees("N 12x"), 0);
	}

	@Test
	public void lastTimeInLargestWholeUnitAndFutureEmpty() {
		long now = System.currentTimeMillis();
		// 50 hours is 2 whole days; the remainder is dropped.
		assertEquals("2 days ago", Utils.getNiceLastTime(now - 50 * 3600 * 1000L));
		assertEquals("3 hours ago", Utils.getNiceLastTime(now - 3 * 3600 * 1000L - 5000));
		// 90 seconds is 1 whole minute, with the plural kept.
		assertEquals("1 minutes ago", Utils.getNiceLastTime(now - 90000));
		assertEquals("5 seconds ago", Utils.getNiceLastTime(now - 5000));
		assertEquals("", Utils.getNiceLastTime(now + 60000));
	}
}
