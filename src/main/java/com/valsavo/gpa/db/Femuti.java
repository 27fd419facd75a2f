/*
 * Reads and writes FEMUTI rows keyed on feed system, in/out flag, job number and line number.
 * insertUpdateFemuti uses that key to update an existing movement or insert a new one. The period
 * readers return movements in ORDER, so rows of one client, article and currency come together,
 * sorted by transaction date.
 */
package com.valsavo.gpa.db;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * FEMUTI: inbound movements.
 */
public class Femuti extends Database {

	/**
	 * Shared by both period readers; it starts with a space because it is appended straight after
	 * the last condition.
	 */
	private static final String ORDER = " ORDER BY NAW_CODE_CM, FEMUTI_ART_NO, CURR_CODE_FEMUTI, FEMUTI_TRANS_DATE";

	/**
	 * @return the row, an empty Hashtable when there is none
	 */
	public Hashtable<String, String> readFemutiRecord(String feedSystem, String inOut, String job, int line) {
		// readRecord gives an empty Hashtable both when no row exists and when the query fails.
		return readRecord("SELECT * FROM FEMUTI WHERE FEED_SYS_FEMUTI = ? AND FEMUTI_IN_OUT_BOUND = ?"
				+ " AND FEMUTI_JOB_NO = ? AND FEMUTI_LINE_NO = ?", feedSystem, inOut, job, String.valueOf(line));
	}

	public boolean insertUpdateFemuti(Hashtable<String, String> detail) {
		return insertUpdate("FEMUTI", detail, "FEED_SYS_FEMUTI", "FEMUTI_IN_OUT_BOUND", "FEMUTI_JOB_NO",
				"FEMUTI_LINE_NO");
	}

	/**
	 * @param client client code, "" for all clients
	 */
	public ArrayList<Hashtable<String, String>> readRecordsForPeriod(String feedSystem, String client, String period,
			String status) {
		// The client is bound twice so that "" selects all clients; the remaining values follow
		// the marks in order.
		return readRecords("SELECT * FROM FEMUTI WHERE FEED_SYS_FEMUTI = ? AND (? = '' OR NAW_CODE_CM = ?)"
				+ " AND FEMUTI_PERIOD = ? AND FEMUTI_STAT = ?" + ORDER, feedSystem, client, client, period, status);
	}

	/**
	 * @param client client code, "" for all clients
	 */
	public ArrayList<Hashtable<String, String>> readArticleRecordsForPeriod(String feedSystem, String client,
			String period, String article, String currency, String status) {
		// Same client rule as readRecordsForPeriod, with article and currency narrowing the result
		// to one stock line.
		return readRecords("SELECT * FROM FEMUTI WHERE FEED_SYS_FEMUTI = ? AND (? = '' OR NAW_CODE_CM = ?)"
				+ " AND FEMUTI_PERIOD = ? AND FEMUTI_ART_NO = ? AND CURR_CODE_FEMUTI = ? AND FEMUTI_STAT = ?" + ORDER,
				feedSystem, client, client, period, article, currency, status);
	}
}
