/*
 * Reads FEMTRA rows by status, optionally for a single client, and sets the status of one shipment
 * line identified by client, shipment number and line number.
 */
package com.valsavo.gpa.db;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * FEMTRA: outbound (transit) interface rows, filled by other systems.
 */
public class Femtra extends Database {

	/** Columns the transit job cannot do without. */
	public static String[] MANDATORY_FIELDS = { "FEMTRA_NAW_CODE_CM", "FEMTRA_SHP_NO", "FEMTRA_SHP_LINE_NO",
			"FEMTRA_ARRIV_NO", "FEMTRA_ARRIV_LINE_NO", "FEMTRA_SHP_DATE", "FEMTRA_DOC_ISSUE_DATE", "FEMTRA_ART_NO",
			"FEMTRA_QUAN" };

	/**
	 * @param client client code, "" for all clients
	 * @return the rows of that status, ordered by client, shipment number and line number
	 */
	public ArrayList<Hashtable<String, String>> readRecordsOfStatus(String client, String status) {
		// Bound as status, client, client, so an empty client makes (? = '' OR ...) true and rows
		// of all clients are read.
		return readRecords("SELECT * FROM FEMTRA WHERE FEMTRA_STAT = ? AND (? = '' OR FEMTRA_NAW_CODE_CM = ?)"
				+ " ORDER BY FEMTRA_NAW_CODE_CM, FEMTRA_SHP_NO, FEMTRA_SHP_LINE_NO", status, client, client);
	}

	public boolean updateStatus(String client, String jobNumber, int line, String status) {
		// Success is also reported when the key matches no row; only a failed statement gives
		// false.
		return execute("UPDATE FEMTRA SET FEMTRA_STAT = ? WHERE FEMTRA_NAW_CODE_CM = ? AND FEMTRA_SHP_NO = ?"
				+ " AND FEMTRA_SHP_LINE_NO = ?", status, client, jobNumber, String.valueOf(line));
	}
}
