/*
 * Test helper that empties every table of the job database and writes or reads rows through the
 * same Database class the jobs use.
 */
package com.valsavo.gpa;

import com.valsavo.gpa.db.Database;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Clears and fills the in-memory H2 test database.
 */
public class TestDb {

	private static final String[] TABLES = { "FEMINB", "FEMTRA", "FEMUTI", "FEMUTU", "FEMERR", "STOCK", "COMPANY",
			"DEFDATA", "PRODUCT", "RATE", "CODETABLE" };
	private static final Database db = new Database();

	public static void clear() {
		for (String table : TABLES) {
			// The table name is concatenated rather than bound, because ? marks can only stand for
			// values.
			db.execute("DELETE FROM " + table);
		}
	}

	/**
	 * Inserts one row given as column, value, column, value...
	 */
	public static void put(String table, String... pairs) {
		Hashtable<String, String> row = new Hashtable<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			// Pairs are read two at a time; an odd count leaves the last column without a value
			// and throws ArrayIndexOutOfBoundsException.
			row.put(pairs[i], pairs[i + 1]);
		}
		// Every column is used as a key, so the UPDATE matches only an identical row and otherwise
		// an INSERT adds the row; rows that differ in any column are all kept.
		db.insertUpdate(table, row, row.keySet().toArray(new String[0]));
	}

	public static ArrayList<Hashtable<String, String>> rows(String table) {
		return db.readRecords("SELECT * FROM " + table);
	}
}
