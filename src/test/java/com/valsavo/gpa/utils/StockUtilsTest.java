/*
 * Checks how StockUtils builds the stock overview for one feed system, client and period from the
 * TestDb tables. The begin stock comes from the STOCK row of the previous period. It is followed
 * by the inbound FEMUTI movements in date order, then the outbound FEMUTU movements, whose
 * quantities and values are negated.
 */
package com.valsavo.gpa.utils;

import static org.junit.Assert.assertEquals;

import com.valsavo.gpa.TestDb;
import com.valsavo.gpa.reporting.beans.StockOverviewBean;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

public class StockUtilsTest {

	private StockUtils stock = new StockUtils();

	@Before
	public void setUp() {
		TestDb.clear();
		// Every record below is keyed to FS, C1 and the article number "C1A1 " with its trailing
		// space, so these settings decide which rows the overview picks up.
		stock.setFeedSystem("FS");
		stock.setClientCode("C1");
		stock.setPeriod("202403");
	}

	private void putInbound(String date, String pieces) {
		TestDb.put("FEMUTI", "FEED_SYS_FEMUTI", "FS", "NAW_CODE_CM", "C1", "FEMUTI_ART_NO", "C1A1 ",
				"CURR_CODE_FEMUTI", "EUR", "FEMUTI_PERIOD", "202403", "FEMUTI_IN_OUT_BOUND", "I", "FEMUTI_STAT", "2",
				"FEMUTI_TRANS_DATE", date, "FEMUTI_NO_PCS_D12", pieces, "FEMUTI_INV_VALUE", "10.0");
	}

	@Test
	public void beginStockLeadsInboundThenNegatedOutbound() {
		TestDb.put("FEMUTU", "FEED_SYS_FEMUTU", "FS", "NAW_CODE_CM", "C1", "FEMUTU_ART_NO", "C1A1 ",
				"CURR_CODE_FEMUTU", "EUR", "FEMUTU_PERIOD", "202403", "FEMUTU_IN_OUT_BOUND", "O", "FEMUTU_STAT", "2",
				"FEMUTU_TRANS_DATE", "20240310", "FEMUTU_NO_OF_PACK", "2", "FEMUTU_INV_VAL", "5.0");
		putInbound("20240305", "4");
		putInbound("20240306", "1");
		// This STOCK row is for 202402, the period before 202403, and yields the AA row with 10
		// pieces and value 100.
		TestDb.put("STOCK", "FEED_SYS_STOCK", "FS", "NAW_CODE_CM", "C1", "STOCK_PERIOD", "202402", "STOCK_ART_NO",
				"C1A1 ", "CURR_CODE_STOCK", "EUR", "STOCK_PCS", "10", "STOCK_AMT", "100", "STOCK_NT_WGT", "5");

		ArrayList<StockOverviewBean> rows = stock.getSortedCollection();

		assertEquals(4, rows.size());
		assertEquals("AA", rows.get(0).getType());
		assertEquals(10, rows.get(0).getQuantity());
		assertEquals(100.0, rows.get(0).getValue(), 0);
		assertEquals("I", rows.get(1).getDirection());
		assertEquals(4, rows.get(1).getQuantity());
		assertEquals("I", rows.get(2).getDirection());
		assertEquals("O", rows.get(3).getDirection());
		assertEquals(-2, rows.get(3).getQuantity());
		assertEquals(-5.0, rows.get(3).getValue(), 0);
	}

	/**
	 * A piece count that cannot be parsed makes getCollection throw instead of skipping the
	 * record.
	 */
	@Test(expected = IllegalStateException.class)
	public void unreadableRecordFailsTheOverview() {
		putInbound("20240305", "four");

		stock.getCollection();
	}
}
