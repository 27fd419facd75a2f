/*
 * Checks the fallbacks of the Processors lookups through a CompanyProcessor instance: with no rate
 * for the date's period the rate is 1, a missing tariff is empty, and an empty document number
 * leaves the last argument as the issuing place.
 */
package com.valsavo.gpa.utils;

import static org.junit.Assert.assertEquals;

import com.valsavo.gpa.TestDb;
import com.valsavo.gpa.jobs.CompanyProcessor;

import org.junit.Test;

public class ProcessorsTest {

	private Processors processor = new CompanyProcessor();

	@Test
	public void lookupsFallBackWhenNothingIsFound() {
		TestDb.clear();
		TestDb.put("RATE", "CURR_CODE_RATE", "USD", "RATE_PERIOD", "202403", "RATE_VALUE", "1.1");
		assertEquals(1.1, processor.getRate("USD", "20240320"), 0);
		assertEquals(1, processor.getRate("USD", "20240420"), 0);
		assertEquals("", processor.getTariff("A1"));
		assertEquals("NL", processor.getPlaceIssuing(" 24NL0000000000001", "N821", "BE"));
		assertEquals("BE", processor.getPlaceIssuing("", "N821", "BE"));
		// A non-numeric string gives 0, and calculateWeight multiplies 2.5 by the padded 4 to get
		// 10.0.
		assertEquals(0, processor.getInt(" x"));
		assertEquals("10.0", processor.calculateWeight("2.5", " 4 "));
	}
}
