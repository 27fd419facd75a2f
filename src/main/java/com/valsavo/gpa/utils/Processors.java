/*
 * Gives every job a shared toolkit. readCompanyData and readDefaultData load the COMPANY and
 * DEFDATA rows of the client found in a detail row, and the getters answer from those cached rows
 * until the next read. Lookups in PRODUCT, RATE and CODETABLE query on each call, and the number
 * parsers turn bad or null text into 0. A job must read the client's data before using the
 * getters, or they answer "" from the empty starting tables.
 */
package com.valsavo.gpa.utils;

import com.valsavo.gpa.db.Database;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * Base of the jobs: company and default data of the client being processed, and the lookups and
 * conversions that the jobs share.
 */
public abstract class Processors {

	protected Logger log = Logger.getLogger(getClass().getName());
	protected DateUtils du = new DateUtils();
	/** The inbound FEMUTI row that the current line refers to. */
	protected Hashtable<String, String> femutiDetail = new Hashtable<String, String>();

	/**
	 * Opens and closes a connection per query, so these lookups never join a caller's transaction.
	 */
	private Database db = new Database();
	/**
	 * Replaced by each read; readRecord leaves it empty when the client has no row, and the
	 * getters then give "".
	 */
	private Hashtable<String, String> companyData = new Hashtable<String, String>();
	private Hashtable<String, String> defaultData = new Hashtable<String, String>();

	public abstract void Process();

	/**
	 * Reads the COMPANY row of the client under the detail's key that ends in NAW_CODE_CM.
	 */
	public void readCompanyData(Hashtable<String, String> detail) {
		companyData = db.readRecord("SELECT * FROM COMPANY WHERE NAW_CODE_CM = ?", getClient(detail));
	}

	/**
	 * Reads the DEFDATA row of the client under the detail's key that ends in NAW_CODE_CM.
	 */
	public void readDefaultData(Hashtable<String, String> detail) {
		defaultData = db.readRecord("SELECT * FROM DEFDATA WHERE NAW_CODE_CM = ?", getClient(detail));
	}

	public String getFeedingSystem() {
		return companyData.getOrDefault("FEED_SYS_COMPANY", "");
	}

	public String getCompanyNumber() {
		return companyData.getOrDefault("COMPANY_NAW_NO", "");
	}

	public String getWarenhouseType() {
		return companyData.getOrDefault("COMPANY_BON_WRH_TYPE", "");
	}

	/**
	 * @return the value of the client's DEFDATA column, "" when absent
	 */
	public String getDefaultFieldValue(String name) {
		return defaultData.getOrDefault(name, "");
	}

	public String getDuties() {
		return getDefaultFieldValue("DEFDATA_STAN_PERC_DUTIES");
	}

	public String getDocumentNumber(String mrn, String docType) {
		return mrn.trim();
	}

	/**
	 * @return the country of the MRN (its 3rd and 4th characters) when one is given, else the place
	 */
	public String getPlaceIssuing(String mrn, String docType, String place) {
		// A blank MRN returns the place unchanged; otherwise the MRN needs at least four
		// characters, so "24NL0000000000001" gives "NL".
		return mrn.trim().equals("") ? place : mrn.trim().substring(2, 4);
	}

	/**
	 * @return yyyyMM of an in-house date
	 */
	public String getPeriod(String date) {
		// "20240315" gives "202403"; unparsable text falls back to new Date(0), so the result is
		// the epoch's month in the default time zone.
		return new SimpleDateFormat("yyyyMM").format(du.getDate(date));
	}

	/**
	 * Weight per piece times the number of pieces.
	 */
	public String calculateWeight(String weight, String numberOfPieces) {
		// A float times an int, printed as a float: "1.5" and "4" give "6.0". A bad number counts
		// as 0, giving "0.0".
		return "" + getFloat(weight) * getInt(numberOfPieces);
	}

	public String constructArticleNumber(String article, String client) {
		// Plain concatenation of the trimmed parts: client "C1" and article "A1" give "C1A1".
		return client.trim() + article.trim();
	}

	/**
	 * @return the PRODUCT tariff code of the article, "" when unknown
	 */
	public String getTariff(String article) {
		// The article is trimmed before the lookup; no row and a failed query both give "".
		return db.readRecord("SELECT PRODUCT_TARIFF_CODE FROM PRODUCT WHERE PRODUCT_ART_NO = ?", article.trim())
				.getOrDefault("PRODUCT_TARIFF_CODE", "");
	}

	/**
	 * @return the exchange rate of the currency for the period of the in-house date, 1 when there is
	 *         none (the euro)
	 */
	public double getRate(String currency, String date) {
		// The period comes from the in-house date, so "20240315" looks up RATE_PERIOD 202403.
		String rate = db.readRecord("SELECT RATE_VALUE FROM RATE WHERE CURR_CODE_RATE = ? AND RATE_PERIOD = ?",
				currency, getPeriod(date)).getOrDefault("RATE_VALUE", "");
		// A missing or blank rate counts as 1 and leaves amounts unchanged, while a rate text that
		// does not parse gives 0.
		return rate.trim().equals("") ? 1 : getDouble(rate);
	}

	/**
	 * @return the code, trimmed; a code that the country table lacks is logged as a warning, an empty
	 *         one is not looked up
	 */
	public String getCountry(String code, String fieldName) {
		String country = code.trim();
		// The COUNTRY table is read anew on every call. An unknown code is only logged and is
		// still returned.
		if (!country.equals("") && !new Codetable().getCountriesGeneral().containsKey(country)) {
			log.warning("Unknown country code '" + country + "' in field " + fieldName);
		}
		return country;
	}

	public int getInt(String text) {
		try {
			// A null makes trim() throw a NullPointerException, which is caught like a bad format,
			// so null, "" and "x" all give 0; getFloat and getDouble follow the same rule.
			return Integer.parseInt(text.trim());
		} catch (NullPointerException | NumberFormatException e) {
			return 0;
		}
	}

	public float getFloat(String text) {
		try {
			return Float.parseFloat(text.trim());
		} catch (NullPointerException | NumberFormatException e) {
			return 0;
		}
	}

	public double getDouble(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NullPointerException | NumberFormatException e) {
			return 0;
		}
	}

	private String getClient(Hashtable<String, String> detail) {
		// Returns the first matching key in the Hashtable's iteration order, which is unspecified,
		// so the detail should hold only one such column; a FEMINB row, for example, matches on
		// FEMINB_NAW_CODE_CM. With no match the result is "", and the COMPANY or DEFDATA query
		// then looks for client "".
		for (String key : detail.keySet()) {
			if (key.endsWith("NAW_CODE_CM")) {
				return detail.get(key).trim();
			}
		}
		return "";
	}
}
