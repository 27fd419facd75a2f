/*
 * Deletes or upserts FEMERR rows, always matching on the four KEYS columns taken from the given
 * detail.
 */
package com.valsavo.gpa.db;

import java.util.Hashtable;

/**
 * FEMERR: the error text of a job, keyed on interface, client, shipment and error type.
 */
public class Femerr extends Database {

	/**
	 * Order matters: deleteFemerr binds the detail's values in this same order to the marks that
	 * String.join produces.
	 */
	private static final String[] KEYS = { "FEMERR_INTERFACE_NAME", "FEMERR_NAW_CODE_CM", "FEMERR_SHP_NO",
			"FEMERR_ERR_TYPE" };

	public boolean deleteFemerr(Hashtable<String, String> detail) {
		return execute("DELETE FROM FEMERR WHERE " + String.join(" = ? AND ", KEYS) + " = ?",
				detail.get(KEYS[0]), detail.get(KEYS[1]), detail.get(KEYS[2]), detail.get(KEYS[3]));
	}

	public boolean insertUpdateFemerr(Hashtable<String, String> detail) {
		return insertUpdate("FEMERR", detail, KEYS);
	}
}
