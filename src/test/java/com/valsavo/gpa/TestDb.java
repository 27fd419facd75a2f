package com.valsavo.gpa;

import com.valsavo.gpa.db.Database;

import java.util.ArrayList;
import java.util.Arrays;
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
			db.execute("DELETE FROM " + table);
		}
	}

	/**
	 * Inserts one row given as column, value, column, value...
	 */
	public static void put(String table, String... pairs) {
		String[] columns = new String[pairs.length / 2];
		String[] values = new String[pairs.length / 2];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = pairs[2 * i];
			values[i] = pairs[2 * i + 1];
		}
		String marks = String.join(", ", Arrays.stream(columns).map(c -> "?").toArray(String[]::new));
		db.execute("INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES (" + marks + ")", values);
	}

	public static ArrayList<Hashtable<String, String>> rows(String table) {
		return db.readRecords("SELECT * FROM " + table);
	}
}
