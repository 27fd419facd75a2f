/*
 * Runs TransitProcessor against the TestDb tables to check how FEMTRA shipment lines are handled.
 * A valid line must point to an inbound record that InboundProcessor has already written, so the
 * first test processes an inbound job before the shipment. That line should yield one outbound
 * FEMUTU row, and its status should move from K to X. Each line that fails validation should yield
 * a FEMERR row and no FEMUTU row, and keep status K.
 */
package com.valsavo.gpa.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valsavo.gpa.TestDb;
import com.valsavo.gpa.db.Database;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

public class TransitProcessorTest {

	@Before
	public void setUp() {
		// Both tests rely on the company row that links client C1 to feed system FS, so the tables
		// are rebuilt before each test.
		TestDb.clear();
		TestDb.put("COMPANY", "NAW_CODE_CM", "C1", "FEED_SYS_COMPANY", "FS", "COMPANY_NAW_NO", "N1");
	}

	private void putShipmentLine(String shipment, String line, String inboundJob) {
		TestDb.put("FEMTRA", "FEMTRA_NAW_CODE_CM", "C1", "FEMTRA_SHP_NO", shipment, "FEMTRA_SHP_LINE_NO", line,
				"FEMTRA_ARRIV_NO", inboundJob, "FEMTRA_ARRIV_LINE_NO", "1", "FEMTRA_SHP_DATE", "20240320",
				"FEMTRA_DOC_ISSUE_DATE", "20240318", "FEMTRA_ART_NO", "A1", "FEMTRA_QUAN", "2",
				"FEMTRA_MRN", "24NL0000000000002", "FEMTRA_STAT", "K");
	}

	@Test
	public void shipmentLineBecomesOutboundMovement() {
		InboundProcessorTest.putLine("J1", "1", "A1");
		new Database().execute("UPDATE FEMINB SET FEMINB_NET_WGT = ?", "3");
		// This writes the FEMUTI record J1/1, which the shipment line's arrival number and line
		// refer to.
		new InboundProcessor().Process();
		// The rate period 202403 matches the shipment date 20240320, which gives the 1.1 rate; the
		// expected EUR customs value 5.5 is the invoice value 5.0 times 1.1.
		TestDb.put("RATE", "CURR_CODE_RATE", "USD", "RATE_PERIOD", "202403", "RATE_VALUE", "1.1");
		putShipmentLine("S1", "1", "J1");

		new TransitProcessor().Process();

		assertEquals(1, TestDb.rows("FEMUTU").size());
		Hashtable<String, String> femutu = TestDb.rows("FEMUTU").get(0);
		assertEquals("O", femutu.get("FEMUTU_IN_OUT_BOUND"));
		assertEquals("5.0", femutu.get("FEMUTU_INV_VAL"));
		assertEquals("1.1", femutu.get("FEMUTU_EX_RATE"));
		assertEquals("USD", femutu.get("CURR_CODE_FEMUTU"));
		assertEquals("24NL0000000000002", femutu.get("FEMUTU_DOC_NO"));
		assertEquals("24", femutu.get("FEMUTU_NT_WGT_K13"));
		assertEquals(5.5, Double.parseDouble(femutu.get("FEMUTU_CUST_VAL_EUR")), 1e-9);
		assertEquals("X", TestDb.rows("FEMTRA").get(0).get("FEMTRA_STAT"));
	}

	@Test
	public void invalidLinesAreLoggedAndLeftOpen() {
		putShipmentLine("S1", "1", "J9");
		// The errors are expected in input order: first the unknown inbound J9/1, then the line
		// number "x" that is not a number.
		putShipmentLine("S2", "x", "J9");

		new TransitProcessor().Process();

		assertEquals(2, TestDb.rows("FEMERR").size());
		assertTrue(TestDb.rows("FEMERR").get(0).get("FEMERR_ERR_TXT").contains("J9/1 doesn`t exist in FEMUTI"));
		assertTrue(TestDb.rows("FEMERR").get(1).get("FEMERR_ERR_TXT").contains("FEMTRA_SHP_LINE_NO must be a number"));
		assertEquals(0, TestDb.rows("FEMUTU").size());
		for (Hashtable<String, String> row : TestDb.rows("FEMTRA")) {
			assertEquals("K", row.get("FEMTRA_STAT"));
		}
	}
}
