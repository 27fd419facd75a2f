/*
 * Turns the rows of one named table in CODETABLE into a code-to-description map. Every getter runs
 * a fresh query; nothing is cached.
 */
package com.valsavo.gpa.utils;

import com.valsavo.gpa.db.Database;

import java.util.Hashtable;

/**
 * The code tables of CODETABLE, each as code to description.
 */
public class Codetable {

	private Database db = new Database();

	public Hashtable<String, String> getCountriesGeneral() {
		return read("COUNTRY");
	}

	public Hashtable<String, String> getCurrenciesGeneral() {
		return read("CURRENCY");
	}

	public Hashtable<String, String> getIncotermsGeneral() {
		return read("INCOTERM");
	}

	public Hashtable<String, String> getDocumentCodesInvoer() {
		return read("DOCUMENT_INVOER");
	}

	private Hashtable<String, String> read(String name) {
		Hashtable<String, String> codes = new Hashtable<String, String>();
		// A failed query yields no rows, so the map is then empty rather than an error being
		// raised.
		for (Hashtable<String, String> row : db.readRecords(
				"SELECT CODETABLE_CODE, CODETABLE_DESC FROM CODETABLE WHERE CODETABLE_NAME = ?", name)) {
			// If a code appears twice the later row wins, and a NULL description arrives as "".
			codes.put(row.get("CODETABLE_CODE"), row.get("CODETABLE_DESC"));
		}
		return codes;
	}
}
