/*
 * Checks DateUtils: January's previous period wraps to December of the year before, 2024 being a
 * leap year makes 29 February valid, dd-MM-yyyy CSV dates become yyyyMMdd, and empty input gives
 * an empty string or the epoch.
 */
package com.valsavo.gpa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateUtilsTest {

	private DateUtils du = new DateUtils();

	@Test
	public void datesFollowTheInhouseAndCsvRules() {
		assertEquals("202312", du.calculatePreviousPeriod("202401"));
		assertFalse(du.isThisDateValid("31-02-2024", "dd-MM-yyyy"));
		assertTrue(du.isThisDateValid("29-02-2024", "dd-MM-yyyy"));
		assertEquals("20240305", du.convertCsvDateToInhouse("05-03-2024"));
		assertEquals("", du.convertCsvDateToInhouse(""));
		assertEquals(0, du.getDate("").getTime());
	}
}
