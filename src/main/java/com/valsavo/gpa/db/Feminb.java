/*
 * Reads FEMINB rows by status, optionally for a single client, and rewrites the status of one line
 * identified by client, arrival number and line number.
 */
package com.valsavo.gpa.db;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * FEMINB: inbound interface rows, filled by other systems.
 */
public class Feminb extends Database {

	/** Columns the inbound job cannot do without. */
	public static String[] MANDATORY_FIELDS = { "FEMINB_NAW_CODE_CM", "FEMINB_ARRV_NO", "FEMINB_ARRIV_LINE_NO",
			"FEMINB_ARRV_DATE", "FEMINB_DOC_ISSUE_DATE", "FEMINB_INV_DATE", "FEMINB_ART_NO", "FEMINB_NO_PCS",
			"FEMINB_NO_PCS_D12", "FEMINB_INV_VALUE", "CURR_CODE_FEMINB" };

	/**
	 * @param client client code, "" for all clients
	 * @return the rows of that status, ordered by client, arrival number and line number
	 */
	public ArrayList<Hashtable<String, String>> readRecordsOfStatus(String client, String status) {
		// The client is bound twice: with "" the first test is true and every client matches; with
		// "C1" only rows of C1 do.
		return readRecords("SELECT * FROM FEMINB WHERE FEMINB_STAT = ? AND (? = '' OR FEMINB_NAW_CODE_CM = ?)"
				+ " ORDER BY FEMINB_NAW_CODE_CM, FEMINB_ARRV_NO, FEMINB_ARRIV_LINE_NO", status, client, client);
	}

	public boolean updateStatus(String client, String jobNumber, int line, String status) {
		// The line number is bound as text like every parameter. execute returns true even when no
		// row matched, because only an error gives -1.
		return execute("UPDATE FEMINB SET FEMINB_STAT = ? WHERE FEMINB_NAW_CODE_CM = ? AND FEMINB_ARRV_NO = ?"
				+ " AND FEMINB_ARRIV_LINE_NO = ?", status, client, jobNumber, String.valueOf(line));
	}
}
