/*
 * Keeps FEMUTU rows keyed on feed system, in/out flag, job number and line number, with readers
 * for one movement or for a period and direction. An instance built with false keeps one
 * connection for every call until closeConnection(). That lets a caller wrap several
 * insertUpdateFemutuForDomproc calls in setAutoCommit(false) followed by commit() or rollback().
 */
package com.valsavo.gpa.db;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * FEMUTU: outbound movements, from the transit job and from Domproc's CSV files.
 */
public class Femutu extends Database {

	public Femutu() {
		super();
	}

	/**
	 * @param closeConnection false keeps one connection, for a transaction, until closeConnection()
	 */
	public Femutu(boolean closeConnection) {
		super(closeConnection);
	}

	/**
	 * @return the row, an empty Hashtable when there is none
	 */
	public Hashtable<String, String> readFemutuRecord(String feedSystem, String inOut, String job, int line) {
		// An empty Hashtable means either no row or a failed query.
		return readRecord("SELECT * FROM FEMUTU WHERE FEED_SYS_FEMUTU = ? AND FEMUTU_IN_OUT_BOUND = ?"
				+ " AND FEMUTU_JOB_NO = ? AND FEMUTU_LINE_NO = ?", feedSystem, inOut, job, String.valueOf(line));
	}

	public boolean insertUpdateFemutu(Hashtable<String, String> detail) {
		// The four key columns must be present in the detail. An UPDATE on them runs first, and an
		// INSERT follows only when it changed no row.
		return insertUpdate("FEMUTU", detail, "FEED_SYS_FEMUTU", "FEMUTU_IN_OUT_BOUND", "FEMUTU_JOB_NO",
				"FEMUTU_LINE_NO");
	}

	/**
	 * The same write, on the connection that Femutu(false) holds, so that the caller's commit or
	 * rollback covers it.
	 */
	public boolean insertUpdateFemutuForDomproc(Hashtable<String, String> detail) {
		return insertUpdateFemutu(detail);
	}

	/**
	 * @param client client code, "" for all clients
	 */
	public ArrayList<Hashtable<String, String>> readRecordsForPeriod(String feedSystem, String client, String period,
			String inOut, String status) {
		// Same client rule as the other readers: "" matches every client because the client is
		// bound twice.
		return readRecords("SELECT * FROM FEMUTU WHERE FEED_SYS_FEMUTU = ? AND (? = '' OR NAW_CODE_CM = ?)"
				+ " AND FEMUTU_PERIOD = ? AND FEMUTU_IN_OUT_BOUND = ? AND FEMUTU_STAT = ?"
				+ " ORDER BY NAW_CODE_CM, FEMUTU_ART_NO, CURR_CODE_FEMUTU, FEMUTU_TRANS_DATE",
				feedSystem, client, client, period, inOut, status);
	}
}
