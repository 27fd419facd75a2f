/*
 * Wraps JDBC so callers pass SQL with ? marks and string parameters and get rows back as
 * Hashtables. Errors are logged and turned into an empty result, false or -1 rather than thrown.
 * Every public read or write goes through prepare(), which opens the connection lazily via
 * getConnection(), and ends in release(), which closes it unless the instance was built with
 * closeConnection false. A transaction therefore needs that second mode: setAutoCommit(false), the
 * writes, then commit() or rollback(), and finally closeConnection().
 */
package com.valsavo.gpa.db;

import com.valsavo.gpa.utils.Resources;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JDBC access to the database named by db.url, db.user and db.password. Rows travel as
 * Hashtables keyed by column name, NULL as "". With closeConnection true (the default) every call
 * opens and closes its own connection; with false one connection is kept until closeConnection().
 */
public class Database {

	protected static final Logger log = Logger.getLogger(Database.class.getName());

	/**
	 * Fixed at construction; it decides whether release() drops the connection after each
	 * statement.
	 */
	private final boolean closeConnection;
	/**
	 * Opened on first use and set back to null by closeConnection(), so the next call opens a
	 * fresh one.
	 */
	private Connection connection;

	public Database() {
		this(true);
	}

	public Database(boolean closeConnection) {
		this.closeConnection = closeConnection;
	}

	/**
	 * @return the rows of the query, an empty list on error
	 */
	public ArrayList<Hashtable<String, String>> readRecords(String sql, String... params) {
		ArrayList<Hashtable<String, String>> rows = new ArrayList<Hashtable<String, String>>();
		// Closing the statement also closes its result set, so only ps needs the
		// try-with-resources.
		try (PreparedStatement ps = prepare(sql, params)) {
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Hashtable<String, String> row = new Hashtable<String, String>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					String value = rs.getString(i);
					// Hashtable rejects null values, so a SQL NULL is stored as an empty string.
					// The key is the column label, so an alias in the SELECT becomes the entry's
					// name.
					row.put(md.getColumnLabel(i), value == null ? "" : value);
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			log.log(Level.SEVERE, "Query failed: " + sql, e);
		} finally {
			// Runs even after an error, so in the default mode no connection outlives the call.
			release();
		}
		return rows;
	}

	/**
	 * @return the first row of the query, an empty Hashtable when there is none
	 */
	public Hashtable<String, String> readRecord(String sql, String... params) {
		ArrayList<Hashtable<String, String>> rows = readRecords(sql, params);
		return rows.isEmpty() ? new Hashtable<String, String>() : rows.get(0);
	}

	/**
	 * Runs an UPDATE or DELETE.
	 * @return false on error
	 */
	public boolean execute(String sql, String... params) {
		return executeUpdate(sql, params) >= 0;
	}

	/**
	 * Updates the row of the table that matches the detail on the key columns, else inserts it.
	 * @return false on error
	 */
	public boolean insertUpdate(String table, Hashtable<String, String> detail, String... keys) {
		// Parameters follow the SQL text: one value per column for SET, then one per key for
		// WHERE. For example, detail {A=1, B=2} with key A gives UPDATE T SET A = ?, B = ? WHERE A
		// = ? bound with 1, 2, 1. The column order is whatever the Hashtable yields, and the same
		// order is used for both text and values.
		List<String> columns = new ArrayList<String>(detail.keySet());
		List<String> values = new ArrayList<String>();
		for (String column : columns) {
			values.add(detail.get(column));
		}
		for (String key : keys) {
			values.add(detail.get(key));
		}
		int updated = executeUpdate("UPDATE " + table + " SET " + String.join(" = ?, ", columns) + " = ? WHERE "
				+ String.join(" = ? AND ", keys) + " = ?", values.toArray(new String[0]));
		// Any positive count means the row existed; -1 means the UPDATE failed, and then no INSERT
		// is tried.
		if (updated != 0) {
			return updated > 0;
		}
		// One mark per column, so three columns give "?, ?, ?". The detail must hold at least one
		// column, because repeat(-1) throws IllegalArgumentException.
		String marks = "?" + ", ?".repeat(columns.size() - 1);
		// Only the first columns.size() values are bound, which leaves out the key values added
		// for the WHERE clause.
		return executeUpdate("INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES (" + marks + ")",
				values.subList(0, columns.size()).toArray(new String[0])) > 0;
	}

	/**
	 * setAutoCommit, commit and rollback act on the cached connection, so they only span several
	 * statements when closeConnection is false. In the default mode, the next statement closes the
	 * connection they touched.
	 */
	public void setAutoCommit(boolean autoCommit) {
		try {
			getConnection().setAutoCommit(autoCommit);
		} catch (SQLException e) {
			log.log(Level.SEVERE, "Auto-commit cannot be set", e);
		}
	}

	public void commit() {
		try {
			getConnection().commit();
		} catch (SQLException e) {
			log.log(Level.SEVERE, "Commit failed", e);
		}
	}

	public void rollback() {
		try {
			getConnection().rollback();
		} catch (SQLException e) {
			log.log(Level.SEVERE, "Rollback failed", e);
		}
	}

	public void closeConnection() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				log.log(Level.WARNING, "Connection cannot be closed", e);
			}
			connection = null;
		}
	}

	/**
	 * @return the number of rows changed, -1 on error
	 */
	private int executeUpdate(String sql, String... params) {
		try (PreparedStatement ps = prepare(sql, params)) {
			// The update count is computed before the finally block runs release().
			return ps.executeUpdate();
		} catch (SQLException e) {
			log.log(Level.SEVERE, "Statement failed: " + sql, e);
			return -1;
		} finally {
			release();
		}
	}

	private PreparedStatement prepare(String sql, String... params) throws SQLException {
		PreparedStatement ps = getConnection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// JDBC parameters are 1-based and every value is bound as a string, so numbers are
			// passed as text such as String.valueOf(line).
			ps.setString(i + 1, params[i]);
		}
		return ps;
	}

	private Connection getConnection() throws SQLException {
		// The settings are read on each new connection, not once per instance.
		if (connection == null) {
			connection = DriverManager.getConnection(Resources.getSetting("db.url"),
					Resources.getSetting("db.user"), Resources.getSetting("db.password"));
		}
		return connection;
	}

	private void release() {
		if (closeConnection) {
			closeConnection();
		}
	}
}
