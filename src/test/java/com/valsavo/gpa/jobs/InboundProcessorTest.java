/*
 * Tests the inbound job on FEMINB lines of client C1, whose COMPANY, DEFDATA and PRODUCT rows are
 * set up before each test. It checks the FEMUTI rows the job writes, the status it gives the
 * FEMINB lines, that a rerun updates a movement instead of adding one, and the FEMERR rows written
 * for invalid lines.
 */
package com.valsavo.gpa.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valsavo.gpa.TestDb;
import com.valsavo.gpa.db.Database;

import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

public class InboundProcessorTest {

	@Before
	public void setUp() {
		TestDb.clear();
		TestDb.put("COMPANY", "NAW_CODE_CM", "C1", "FEED_SYS_COMPANY", "FS", "COMPANY_NAW_NO", "N1");
		TestDb.put("DEFDATA", "NAW_CODE_CM", "C1", "DEFDATA_STAN_PERC_DUTIES", "5");
		TestDb.put("PRODUCT", "PRODUCT_ART_NO", "A1", "PRODUCT_TARIFF_CODE", "T1");
	}

	/**
	 * Writes one line with status P, an invoice value of 2.5 in USD, 4 pieces, and an MRN whose
	 * third and fourth characters are NL. There are no RATE rows, so the rate used is 1.
	 */
	static void putLine(String job, String line, String article) {
		TestDb.put("FEMINB", "FEMINB_NAW_CODE_CM", "C1", "FEMINB_ARRV_NO", job, "FEMINB_ARRIV_LINE_NO", line,
				"FEMINB_ARRV_DATE", "20240315", "FEMINB_DOC_ISSUE_DATE", "20240301", "FEMINB_INV_DATE", "20240301",
				"FEMINB_ART_NO", article, "FEMINB_NO_PCS", "4", "FEMINB_NO_PCS_D12", "4", "FEMINB_INV_VALUE", "2.5",
				"CURR_CODE_FEMINB", "USD", "FEMINB_MRN", "24NL0000000000001", "FEMINB_STAT", "P");
	}

	@Test
	public void jobOfTwoLinesBecomesTwoInboundMovements() {
		putLine("J1", "1", "A1");
		putLine("J1", "2", "A1");

		new InboundProcessor().Process();

		ArrayList<Hashtable<String, String>> femuti = TestDb.rows("FEMUTI");
		assertEquals(2, femuti.size());
		for (Hashtable<String, String> row : femuti) {
			assertEquals("FS", row.get("FEED_SYS_FEMUTI"));
			assertEquals("N1", row.get("FEMUTI_NAW_NO"));
			// C1A1 is the client code before the article number, and T1 comes from the PRODUCT row
			// of A1.
			assertEquals("C1A1", row.get("FEMUTI_ART_NO"));
			assertEquals("T1", row.get("FEMUTI_TARIFF_CODE"));
			// 10.0 is 2.5 times the 4 pieces of FEMINB_NO_PCS_D12 at rate 1, as the rerun test
			// confirms. Period 202403 comes from arrival date 20240315, and NL comes from the MRN.
			assertEquals("10.0", row.get("FEMUTI_INV_VALUE"));
			assertEquals("202403", row.get("FEMUTI_PERIOD"));
			assertEquals("NL", row.get("FEMUTI_PLACE_ISSUE_DOC"));
			// Finished work is marked with FEMUTI status 2 and FEMINB status X.
			assertEquals("2", row.get("FEMUTI_STAT"));
		}
		for (Hashtable<String, String> row : TestDb.rows("FEMINB")) {
			assertEquals("X", row.get("FEMINB_STAT"));
		}
	}

	@Test
	public void rerunRewritesTheUnfinishedMovement() {
		putLine("J1", "1", "A1");
		new InboundProcessor().Process();
		new Database().execute("UPDATE FEMINB SET FEMINB_STAT = ?, FEMINB_INV_VALUE = ?, FEMINB_NO_PCS_D12 = ?", "P",
				"4999.99", "3");

		new InboundProcessor().Process();

		assertEquals(1, TestDb.rows("FEMUTI").size());
		// 4999.99 times 3 pieces is 14999.97, and there is still only one row, so insertUpdate
		// took the UPDATE path.
		assertEquals("14999.97", TestDb.rows("FEMUTI").get(0).get("FEMUTI_INV_VALUE"));
		assertEquals("X", TestDb.rows("FEMINB").get(0).get("FEMINB_STAT"));
	}

	@Test
	public void invalidJobsAreLoggedAndLeftOpen() {
		TestDb.put("FEMUTI", "FEED_SYS_FEMUTI", "FS", "FEMUTI_IN_OUT_BOUND", "I", "FEMUTI_JOB_NO", "J3",
				"FEMUTI_LINE_NO", "1", "FEMUTI_STAT", "3");
		putLine("J3", "1", "A1");
		// J4 lacks the article and J5 the line number; J6 sets incoterm FOB with insurance but no
		// freight cost, and J7 sets CFR without insurance.
		putLine("J4", "1", "");
		putLine("J5", "", "A1");
		putLine("J6", "1", "A1");
		putLine("J7", "1", "A1");
		Database db = new Database();
		db.execute("UPDATE FEMINB SET FEMINB_INCO_TERM = ?, FEMINB_INS_AMT = ? WHERE FEMINB_ARRV_NO = ?", "FOB", "1",
				"J6");
		db.execute("UPDATE FEMINB SET FEMINB_INCO_TERM = ? WHERE FEMINB_ARRV_NO = ?", "CFR", "J7");

		new InboundProcessor().Process();

		ArrayList<Hashtable<String, String>> errors = TestDb.rows("FEMERR");
		// The checks expect the FEMERR rows in the order the jobs J3 to J7 were processed.
		assertEquals(5, errors.size());
		assertTrue(errors.get(0).get("FEMERR_ERR_TXT").contains("already processed by the final run"));
		assertEquals("J4", errors.get(1).get("FEMERR_SHP_NO"));
		assertTrue(errors.get(1).get("FEMERR_ERR_TXT").contains("'FEMINB_ART_NO' is mandatory"));
		assertTrue(errors.get(2).get("FEMERR_ERR_TXT").contains("'FEMINB_ARRIV_LINE_NO' must be a number"));
		assertTrue(errors.get(3).get("FEMERR_ERR_TXT").contains("Freight cost must be filled"));
		assertTrue(errors.get(4).get("FEMERR_ERR_TXT").contains("Insurance cost must be filled"));
		assertEquals(1, TestDb.rows("FEMUTI").size());
		// Only the seeded FEMUTI row remains, still at status 3, and every FEMINB line stays P so
		// that a later run tries it again.
		assertEquals("3", TestDb.rows("FEMUTI").get(0).get("FEMUTI_STAT"));
		for (Hashtable<String, String> row : TestDb.rows("FEMINB")) {
			assertEquals("P", row.get("FEMINB_STAT"));
		}
	}
}
