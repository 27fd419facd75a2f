/*
 * Looks up the begin stock of one feed system, client, period, article and currency.
 */
package com.valsavo.gpa.db;

import java.util.Hashtable;

/**
 * STOCK: the stock per period, written by the period close elsewhere.
 */
public class Stock extends Database {

	/**
	 * @return the STOCK row, null when there is none
	 */
	public Hashtable<String, String> getBeginStock(String feedSystem, String client, String period, String article,
			String currency) {
		Hashtable<String, String> row = readRecord("SELECT * FROM STOCK WHERE FEED_SYS_STOCK = ? AND NAW_CODE_CM = ?"
				+ " AND STOCK_PERIOD = ? AND STOCK_ART_NO = ? AND CURR_CODE_STOCK = ?",
				feedSystem, client, period, article, currency);
		// readRecord returns an empty Hashtable for no row and for a failed query, so null here
		// covers both cases.
		return row.isEmpty() ? null : row;
	}
}
