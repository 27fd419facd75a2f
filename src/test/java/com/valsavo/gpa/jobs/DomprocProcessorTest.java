/*
 * Tests the Domproc job on semicolon-separated files in target/upload. A valid file ends up as
 * FEMUTU rows and is renamed to .processed. A file with any invalid row leaves no rows behind and
 * is renamed to .error.
 */
package com.valsavo.gpa.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valsavo.gpa.TestDb;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

public class DomprocProcessorTest {

	private File folder = new File("target/upload");

	/**
	 * Each test starts from empty tables, with only EUR as a currency and NL as a country, and
	 * from an empty upload folder, so files left by an earlier test are not processed again.
	 */
	@Before
	public void setUp() {
		TestDb.clear();
		TestDb.put("CODETABLE", "CODETABLE_NAME", "CURRENCY", "CODETABLE_CODE", "EUR");
		TestDb.put("CODETABLE", "CODETABLE_NAME", "COUNTRY", "CODETABLE_CODE", "NL");
		folder.mkdirs();
		for (File file : folder.listFiles()) {
			file.delete();
		}
	}

	/**
	 * Builds one line of 64 fields, all empty except those the job reads. The given line number
	 * goes last, and columns[12] holds the date that the first test expects back as
	 * FEMUTU_TRANS_DATE 20240305 and period 202403.
	 */
	private String row(String line, String currency, String vat) {
		String[] columns = new String[64];
		Arrays.fill(columns, "");
		columns[1] = "A1";
		columns[3] = "01-03-2024";
		columns[5] = "100";
		columns[6] = currency;
		columns[7] = "NL";
		columns[10] = "2024";
		columns[11] = "3";
		columns[12] = "05-03-2024";
		columns[26] = vat;
		columns[63] = line;
		return String.join(";", columns) + "\n";
	}

	@Test
	public void validFileIsLoadedAndMarkedProcessed() throws IOException {
		Files.writeString(new File(folder, "a.csv").toPath(), row("1", "EUR", "NL12345678901") + row("2", "EUR", ""));

		new DomprocProcessor().Process();

		assertEquals(2, TestDb.rows("FEMUTU").size());
		for (Hashtable<String, String> femutu : TestDb.rows("FEMUTU")) {
			assertEquals("DOMPROC", femutu.get("FEED_SYS_FEMUTU"));
			assertEquals("D", femutu.get("FEMUTU_IN_OUT_BOUND"));
			assertEquals("20240305", femutu.get("FEMUTU_TRANS_DATE"));
			assertEquals("202403", femutu.get("FEMUTU_PERIOD"));
		}
		assertTrue(new File(folder, "a.processed").exists());
	}

	@Test
	public void filesWithInvalidRowAreRolledBack() throws IOException {
		// Row 2 of b.csv names currency XXX, which is missing from the CURRENCY table, and the
		// expected zero rows show that row 1 of that file is rolled back too. c.CSV checks that an
		// upper-case extension is also picked up, and that a VAT number like NL123 fails its file.
		Files.writeString(new File(folder, "b.csv").toPath(), row("1", "EUR", "") + row("2", "XXX", ""));
		Files.writeString(new File(folder, "c.CSV").toPath(), row("1", "EUR", "NL123"));

		new DomprocProcessor().Process();

		assertEquals(0, TestDb.rows("FEMUTU").size());
		assertTrue(new File(folder, "b.error").exists());
		assertTrue(new File(folder, "c.error").exists());
	}
}
