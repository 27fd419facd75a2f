/*
 * Polls the configured upload folder for CSV files and loads each one into the Femutu store, one
 * file at a time. Process lists the matching files, passes each path to loadFile, and then renames
 * the file to .processed or .error depending on the result. For each file, loadFile reloads the
 * code tables into the fields and reads semicolon-separated rows. It checks each row with isValid
 * and turns each good row, through mapToFemutu, into a column-to-value table for insert or update.
 * isValid leaves its message text in errorMessage, which loadFile reads straight after a failed
 * call, and the static busy flag makes a call that arrives during an active run return without
 * scanning.
 */
package com.valsavo.gpa.jobs;

import au.com.bytecode.opencsv.CSVReader;

import com.valsavo.gpa.db.Femutu;
import com.valsavo.gpa.utils.Codetable;
import com.valsavo.gpa.utils.Processors;
import com.valsavo.gpa.utils.Resources;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class DomprocProcessor extends Processors {

	/**
	 * Matched without regard to case by the filter and by the rename pattern, so FOO.CSV is picked
	 * up and renamed to FOO.processed.
	 */
	private static final String EXTENSION = "csv";
	/**
	 * Static, so every instance shares it; it stays set for the whole scan and is cleared after
	 * the try/catch, which also happens after a caught exception.
	 */
	private static boolean busy = false;
	/**
	 * isValid overwrites this on every call, with one CRLF-terminated line per failed check;
	 * loadFile logs it only when that call returned false.
	 */
	private String errorMessage;
	
	/**
	 * All four tables are refilled from Codetable at the start of each loadFile, and isValid only
	 * tests whether a value is a key.
	 */
	private Hashtable<String, String> countries;
	private Hashtable<String, String> currencies;
	private Hashtable<String, String> incoterms;
	private Hashtable<String, String> documentCodes;

	@Override
	public void Process() {

		log.info(" ==> Entering Domproc processor <==");

		// When busy is already true the whole scan is skipped, so no file is processed twice by
		// overlapping runs that go through this check.
		if (!busy) {
			busy = true;
			try {
				// Accepts names ending in .csv in any case, such as data.CSV, but not
				// data.csv.bak.
				FilenameFilter fileNameFilter = new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						if (name.toLowerCase().endsWith("." + EXTENSION)) {
							return true;
						} else {
							return false;
						}
					}
				};

				// The folder comes from the upload.folder setting, and a folder that does not
				// exist is created before listing; a freshly created folder yields no files.
				File path = new File(Resources.getSetting("upload.folder"));
				File inputDirectory = path.getAbsoluteFile();
				
				if(!path.isDirectory()){
					path.mkdir();
				}
				
				File[] files = inputDirectory.listFiles(fileNameFilter);

				for (int i = 0; i < files.length; i++) {
					String fileName = files[i].getPath();
					log.info("Retrieving file = " + fileName);
					String newFileName = fileName;
					long startTime = System.currentTimeMillis();
					// Each file is loaded and renamed on its own, so a failed file does not stop
					// the loop from handling the rest.
					if (loadFile(fileName)) {
						// The (?i) flag and the $ anchor replace only the final extension, so
						// a.csv.CSV becomes a.csv.processed; renamed files no longer end in .csv
						// and are skipped by later scans.
						newFileName = fileName.replaceAll("(?i)\\." + EXTENSION + "$", ".processed");
						log.info("File " + fileName + " has been processed");
					} else {
						newFileName = fileName.replaceAll("(?i)\\." + EXTENSION + "$", ".error");
					}
					File destination = new File(newFileName);
					files[i].renameTo(destination);
					
					long endTime = System.currentTimeMillis();
					// Integer division truncates, so a file that takes under a minute is logged as
					// 0 minutes, and 119000 ms is logged as 1.
					long minutes = (endTime - startTime) / 60000;
					log.info("Processing of the file " + fileName + " took " + minutes + " minutes");
				}
			} catch (Exception e) {
				log.severe("Error occured during the processing! Reason: " + e);
			}

			busy = false;
		}
	}

	/**
	 * Loads one file in a single transaction. The first row that fails isValid stops reading, and
	 * the whole file is then rolled back, as it is when a row cannot be written. Returns true only
	 * if no row failed validation or its write and nothing threw.
	 */
	private boolean loadFile(String fileName) {
		boolean returnCode = true;
		// With autocommit off, the rows written here stay pending until the finally block commits
		// or rolls them back.
		Femutu femutu = new Femutu(false);
		femutu.setAutoCommit(false);
		CSVReader reader = null;
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		// The yyyyMMddHHmmss pattern gives a 14-digit job number that every row of this file
		// shares; two files loaded within the same second get the same number.
		String jobNo = fmt.format(new Date());
		Codetable ct = new Codetable();
		// Reloading per file means a change to the code tables takes effect from the next file
		// onward.
		countries = ct.getCountriesGeneral();
		currencies = ct.getCurrenciesGeneral();
		incoterms = ct.getIncotermsGeneral();
		documentCodes = ct.getDocumentCodesInvoer();

		// Counts rows from 1 for the log messages; it is still on the failing row when a
		// validation failure breaks the loop.
		int teller = 1;
		try {
			// Rows are split on semicolons and then indexed by fixed positions up to 63; a shorter
			// row throws, and the catch below marks the whole file as failed.
			reader = new CSVReader(new FileReader(fileName), ';');
			String[] nextLine;

			while ((nextLine = reader.readNext()) != null) {
				// A validation failure stops reading at once. A failed write only marks the file
				// as failed, so reading continues and later rows are still sent before the final
				// rollback.
				if (!isValid(nextLine)) {
					log.severe("row " + teller + "\r\n" + errorMessage);
					returnCode = false;
					break;
				} else {
					if (!femutu.insertUpdateFemutuForDomproc(mapToFemutu(nextLine, jobNo))) {
						log.severe("Error occured during the processing! File " + fileName + " is not loaded");
						log.severe(teller + " row in error");
						returnCode = false;
					}
				}
				teller++;
			}
		} catch (Exception e) {
			log.severe("Error occured during the processing! Reason: " + e + " See procrun error file for more details.");
			e.printStackTrace();
			log.severe("Error occured during the processing! File " + fileName + " is not loaded");
			returnCode = false;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				// The file is committed only when returnCode is still true, meaning every row
				// passed validation and was written; otherwise everything this file wrote is
				// rolled back.
				if (returnCode) {
					femutu.commit();
				} else {
					femutu.rollback();
				}
			} catch (IOException e) {
			}
			// Each loadFile call creates its own Femutu, and this closes it whether the file was
			// committed or rolled back.
			femutu.closeConnection();
		}
		return returnCode;
	}

	/**
	 * Returns the fixed value that mapToFemutu stores as NAW_CODE_CM on every row.
	 */
	private String getCustomerName(){
		return "TNT";
	}

	/**
	 * Runs every check instead of stopping at the first, so one message can name several columns.
	 * An empty field skips its own check, but an empty column 3 or 12 also turns off the
	 * date-order check.
	 */
	private boolean isValid(String[] line) {
		boolean returnCode = true;
		StringBuffer buffer = new StringBuffer("");
		String value = "";
		boolean check = true;

		// Date validation
		int[] dateFields = { 3, 12 };
		for (int i = 0; i < dateFields.length; i++) {
			value = line[dateFields[i]].trim();
			if (!value.equals("")) {
				if (!du.isThisDateValid(value, "dd-MM-yyyy")) {
					buffer.append("Date format in column " + dateFields[i] + " is not valid. The valid format is " + "dd-MM-yyyy" + "\r\n");
					returnCode = false;
					check = false;
				}
			} else {
				check = false;
			}
		}

		// check dates interval
		if (check) {
			// Column 12 is passed as the transaction date and column 3 as the invoice date, so a
			// row whose column 12 falls a day before its column 3 fails.
			if (!isValidDates(line[dateFields[1]].trim(), line[dateFields[0]].trim())) {
				buffer.append("Transaction date date is before Proforma invoice date" + "\r\n");
				returnCode = false;
			}
		}

		// Date
		dateFields = new int[] { 21 };
		for (int i = 0; i < dateFields.length; i++) {
			value = line[dateFields[i]].trim();
			if (!value.equals("")) {
				if (!du.isThisDateValid(value, "dd-MM-yyyy")) {
					buffer.append("Date format in column " + dateFields[i] + " is not valid. The valid format is " + "dd-MM-yyyy" + "\r\n");
					returnCode = false;
				}
			}
		}

		// currency
		int[] currencyFields = { 6 , 39};
		for (int i = 0; i < currencyFields.length; i++) {
			value = line[currencyFields[i]].trim();
			if (!value.equals("")) {
				if (!currencies.containsKey(value)) {
					buffer.append("Currency in column " + currencyFields[i] + " is not valid." + "\r\n");
					returnCode = false;
				}
			}
		}

		// country code
		int[] countryFields = { 7,22 };
		for (int i = 0; i < countryFields.length; i++) {
			value = line[countryFields[i]].trim();
			if (!value.equals("")) {
				if (!countries.containsKey(value)) {
					buffer.append("Country code in column " + countryFields[i] + " is not valid." + "\r\n");
					returnCode = false;
				}
			}
		}

		// incoterms
		int[] incoFields = { 8 };
		for (int i = 0; i < incoFields.length; i++) {
			value = line[incoFields[i]].trim();
			if (!value.equals("")) {
				if (!incoterms.containsKey(value)) {
					buffer.append("Incoterme in column " + incoFields[i] + " is not valid." + "\r\n");
					returnCode = false;
				}
			}
		}

		// document codes
		int[] documentCodeFields = { 46, 47, 48, 49 };
		for (int i = 0; i < documentCodeFields.length; i++) {
			value = line[documentCodeFields[i]].trim();
			if (!value.equals("")) {
				if (!(value.equals("0") || documentCodes.containsKey(value))) {
					buffer.append("Document code in column " + documentCodeFields[i] + " is not valid." + "\r\n");
					returnCode = false;
				}
			}
		}
		
		// VAT
		int[] vatFields = { 26 };
		// Requires two letters followed by exactly 11 digits, because String.matches needs the
		// whole value to match; AB12345678901 passes, while AB123 or AB123456789012 fails.
		String regexp = "^[A-Za-z]{2}[0-9]{11}";
		for (int i = 0; i < vatFields.length; i++) {
			value = line[vatFields[i]].trim();
			if (!value.equals("")) {
				if (!value.matches(regexp)) {
					buffer.append("VAT identification number in column " + vatFields[i] + " is not valid." + "\r\n");
					returnCode = false;
				}
			}
		}

		// errorMessage is replaced on every call and is empty when the row passed.
		errorMessage = buffer.toString();
		return returnCode;
	}

	/**
	 * Builds the column-name-to-value table that insertUpdateFemutuForDomproc writes. Each entry
	 * is a fixed value, an untrimmed copy of a CSV column picked by index, or a value derived from
	 * one or more columns.
	 */
	private Hashtable<String, String> mapToFemutu(String[] line, String jobNo) {
		
		Hashtable<String, String> femutuDetail = new Hashtable<String, String>();
		femutuDetail.put("FEED_SYS_FEMUTU", "DOMPROC");
		femutuDetail.put("FEMUTU_IN_OUT_BOUND", "D");
		femutuDetail.put("FEMUTU_JOB_NO", jobNo);
		femutuDetail.put("FEMUTU_LINE_NO", line[63]);
		// Left-pads column 13 with zeros to six characters, so 42 becomes 000042; a value longer
		// than six characters is kept whole.
		femutuDetail.put("FEMUTU_TRANS_CODE", String.format("%6s", line[13]).replace(' ', '0'));
		femutuDetail.put("FEMUTU_BON_WRH_TYPE", "");
		femutuDetail.put("FEMUTU_STAT_GDS", "");
		femutuDetail.put("FEMUTU_NAW_NO", "");
		femutuDetail.put("FEMUTU_DOC_TYPE", "ADMIN");
		femutuDetail.put("FEMUTU_ADD_DOC_NO", "");
		femutuDetail.put("FEMUTU_DT_ISSUE_DOC", du.convertCsvDateToInhouse(line[21]));
		femutuDetail.put("FEMUTU_TG_IND", "");
		// Column 11 is zero-padded to two characters and appended to column 10, so a value of 3 in
		// column 11 adds 03.
		femutuDetail.put("FEMUTU_PERIOD", line[10] + String.format("%2s", line[11]).replace(' ', '0'));
		femutuDetail.put("FEMUTU_MOD", "");
		
		femutuDetail.put("FEMUTU_PLACE_ISSUE_DOC", line[20]);
		femutuDetail.put("FEMUTU_DOC_VAL", "");
		femutuDetail.put("FEMUTU_ART_NO", line[1]);
		femutuDetail.put("FEMUTU_ART_DESC", line[35]);
		femutuDetail.put("FEMUTU_TARIFF_CODE", line[36]);
		femutuDetail.put("FEMUTU_IMP_CERTIFICATE", "");
		femutuDetail.put("FEMUTU_INVNO", "");
		femutuDetail.put("FEMUTU_INV_LN_NO", "");
		femutuDetail.put("FEMUTU_INV_DATE", "");
		femutuDetail.put("FEMUTU_KIND_CODE_D11", "");
		femutuDetail.put("FEMUTU_NO_PCS_D12", "");
		femutuDetail.put("FEMUTU_NT_WGT", "");
		femutuDetail.put("FEMUTU_LOC", "");
		femutuDetail.put("FEMUTU_SPARE_FLD_D15", line[15]);
		femutuDetail.put("CT_CODE_ORG", line[22]);
		femutuDetail.put("CT_CODE_PROV", line[7]);
		femutuDetail.put("FEMUTU_PREF_CODE1", "");
		femutuDetail.put("FEMUTU_PREF_CODE2", "");
		femutuDetail.put("FEMUTU_NO_ADD_UNITS", "");
		femutuDetail.put("FEMUTU_ADD_UNITS", "");
		femutuDetail.put("FEMUTU_INV_PROF", line[4]);
		femutuDetail.put("FEMUTU_INV_PROF_LINE", line[17]);
		femutuDetail.put("FEMUTU_INV_VAL", line[5]);
		femutuDetail.put("CURR_CODE_FEMUTU", line[6]);
		femutuDetail.put("FEMUTU_EX_RATE", line[40]);
		
		femutuDetail.put("FEMUTU_INV_PROF_DATE", du.convertCsvDateToInhouse(line[3]));
		femutuDetail.put("FEMUTU_COM_PREF", line[31]);
		// Combines columns 28 to 30 into one zero-padded code; see getCodeBox37.
		femutuDetail.put("FEMUTU_BOX37", getCodeBox37(line[28], line[29], line[30]));
		femutuDetail.put("FEMUTU_TRANS_TYPE", line[34]);
		femutuDetail.put("FEMUTU_RELATION", "");
		femutuDetail.put("FEMUTU_RESTRIC", "");
		femutuDetail.put("FEMUTU_LIC_FEE", "");
		femutuDetail.put("FEMUTU_CALC_METHOD", "");
		femutuDetail.put("FEMUTU_VAL_DET", "1");
		femutuDetail.put("FEMUTU_TARIFF_CONT_REQ", "");
		femutuDetail.put("MOT_CODE_FEMUTU", line[33]);
		femutuDetail.put("FEMUTU_CONT", line[32]);
		femutuDetail.put("NAW_CODE_CM", getCustomerName());
		femutuDetail.put("FEMUTU_SPEC_INDI", "");
		femutuDetail.put("FEMUTU_STAN_PERC_DUTIES", line[43]);
		femutuDetail.put("FEMUTU_TRANS_CODE_K7", "");
		femutuDetail.put("FEMUTU_TRANS_NO", line[14]);
		femutuDetail.put("FEMUTU_TRANS_DATE", du.convertCsvDateToInhouse(line[12]));
		femutuDetail.put("FEMUTU_NT_WGT_K13", line[18]);
		femutuDetail.put("FEMUTU_ADD_FLDK15", "");
		femutuDetail.put("FEMUTU_ADD_FLDK16", "");
		femutuDetail.put("FEMUTU_ADD_FLDK17", "");
		femutuDetail.put("FEMUTU_ADD_FLDK18", "");
		femutuDetail.put("FEMUTU_ADD_FLDK19", "");
		femutuDetail.put("FEMUTU_ADD_FLDK20", "");
		femutuDetail.put("FEMUTU_ADD_FLDK21", "");
		femutuDetail.put("FEMUTU_ADD_FLDK22", "");
		femutuDetail.put("FEMUTU_ADD_FLDK23", "");
		femutuDetail.put("FEMUTU_AUTH_NO", "");
		femutuDetail.put("FEMUTU_IMP_LIC", "");
		femutuDetail.put("FEMUTU_IMP_LIC_DATE", "");
		femutuDetail.put("FEMUTU_SCO_IND", "");
		femutuDetail.put("FEMUTU_PRELIM_IND", "");
		femutuDetail.put("FEMUTU_CERTIFICATE_NO", "");
		femutuDetail.put("NAW_CODE_CONS", "");
		femutuDetail.put("FEMUTU_CONS_NAME", line[23]);
		femutuDetail.put("FEMUTU_CONS_ADDR", line[24]);
		femutuDetail.put("FEMUTU_CONS_CITY", line[25]);
		femutuDetail.put("CONS_VAT_NO", line[26]);
		femutuDetail.put("FEMUTU_VERIFY_BY_CUST", "N");
		femutuDetail.put("FEMUTU_INCO_TERMS", line[8]);
		femutuDetail.put("FEMUTU_DELIV_PLACE", line[27]);
		femutuDetail.put("FEMUTU_FRT_AMT_EUR", line[45]);
		femutuDetail.put("FEMUTU_INS_AMT_EUR", "");
		femutuDetail.put("FEMUTU_ADD_DED_EUR", "");
		femutuDetail.put("FEMUTU_CUST_VAL_EUR", line[50]);
		femutuDetail.put("FEMUTU_IMP_DUT_PERC", "");
		femutuDetail.put("FEMUTU_AMT_RELIEF", "");
		femutuDetail.put("FEMUTU_CUST_DUT_SPEC", "");
		femutuDetail.put("FEMUTU_CUST_DUTIES", line[51]);
		femutuDetail.put("FEMUTU_DOC_NO", line[19]);
		femutuDetail.put("FEMUTU_TYPE_OF_CHRGS", "");
		femutuDetail.put("FEMUTU_MANU", "");
		femutuDetail.put("FEMUTU_AMT_OF_CHRGS", "");
		femutuDetail.put("FEMUTU_AGRI_LEV", "");
		femutuDetail.put("FEMUTU_VAT_AMT", "");
		femutuDetail.put("FEMUTU_VAT_CONV_VAL", "");
		femutuDetail.put("FEMUTU_EXCISE_CODE_G1", "");
		femutuDetail.put("FEMUTU_VAT_PREF_CODE", "");
		femutuDetail.put("FEMUTU_EXCISE_AMT_G1", "");
		femutuDetail.put("FEMUTU_EXCISE_CODE_G3", "");
		femutuDetail.put("FEMUTU_EXCISE_AMT_G3", "");
		femutuDetail.put("FEMUTU_EXCISE_CODE_G5", "");
		femutuDetail.put("FEMUTU_EXCISE_AMT_G5", "");
		femutuDetail.put("FEMUTU_EXCISE_CODE_G7", "");
		femutuDetail.put("FEMUTU_EXCISE_AMT_G7", "");
		femutuDetail.put("FEMUTU_EXT_PERC", "");
		femutuDetail.put("FEMUTU_ACT_ALCH_STE", "");
		femutuDetail.put("FEMUTU_ALC_FREE_LIT", "");
		femutuDetail.put("FEMUTU_LTS_OIL", "");
		femutuDetail.put("FEMUTU_PER_KG", "");
		femutuDetail.put("FEMUTU_PURE_ALC_LTS", "");
		femutuDetail.put("FEMUTU_TRAN_DOC", "");
		femutuDetail.put("FEMUTU_PACK_UNIT", line[37]);
		femutuDetail.put("FEMUTU_NO_OF_PACK", line[2]);
		femutuDetail.put("FEMUTU_INV_SLS", "");
		femutuDetail.put("FEMUTU_INV_SLS_LINE", "");
		femutuDetail.put("FEMUTU_INV_SLS_DATE", "");
		femutuDetail.put("FEMUTU_QUAN1", "");
		femutuDetail.put("FEMUTU_QUAN2", "");
		femutuDetail.put("FEMUTU_EXP_LIC_NUM", "");
		femutuDetail.put("FEMUTU_EXP_LIC_DATE", "");
		femutuDetail.put("CT_CODE_DEST", "");
		femutuDetail.put("FEMUTU_BASE_CODE2", "");
		// getCode turns a code of 0 into an empty value; any other code is stored as read, without
		// trimming.
		femutuDetail.put("FEMUTU_DOC_CODE1", getCode(line[46]));
		femutuDetail.put("FEMUTU_DOC_CODE2", getCode(line[47]));
		femutuDetail.put("FEMUTU_DOC_CODE3", getCode(line[48]));
		femutuDetail.put("FEMUTU_DOC_CODE4", getCode(line[49]));
		femutuDetail.put("FEMUTU_BASE_CODE1", "");
		femutuDetail.put("FEMUTU_MTH_PAY", "");
		femutuDetail.put("FEMTU_STAT", "");
		femutuDetail.put("FEMUTU_MEM_STATE", "");
		femutuDetail.put("FEMUTU_STAT", "2");

		return femutuDetail;
	}

	/**
	 * True when the transaction date is the same as or later than the invoice date.
	 */
	private boolean isValidDates(String transactionDate, String invoiceDate) {
		boolean valid = true;
		// Only a comparison result of 0 or 1 passes. A result of -1, or any value outside -1 to 1,
		// makes the dates invalid.
		switch (du.getDateCsv(transactionDate).compareTo(du.getDateCsv(invoiceDate))) {
		case -1: {
			valid = false;
			break;
		}
		case 0: {
			break;
		}
		case 1: {
			break;
		}
		default: {
			valid = false;
			break;
		}
		}
		return valid;
	}
	
	/**
	 * Ignores surrounding spaces when testing for 0, but returns any other code unchanged, spaces
	 * included.
	 */
	private String getCode(String code){
		if(code.trim().equals("0")){
			code = "";
		}
		return code;
	}

	/**
	 * Each part is trimmed and parsed, and a blank or non-numeric part counts as 0. The parts are
	 * right-aligned to widths 2, 2 and 3, and spaces become zeros, so inputs 1, blank and 5 give
	 * 0100005. A part wider than its width is kept whole, which makes the code longer.
	 */
	private String getCodeBox37(String code1, String code2, String code3){
		String code37 = "";
		
		int code1Int = 0;
		int code2Int = 0;
		int code3Int = 0;
		try{
			code1Int =Integer.parseInt(code1.trim());
		}catch(Exception ex){}
		try{
			code2Int =Integer.parseInt(code2.trim());
		}catch(Exception ex){}
		try{
			code3Int =Integer.parseInt(code3.trim());
		}catch(Exception ex){}
		code37 = String.format("%2s", code1Int) + String.format("%2s", code2Int) + String.format("%3s", code3Int);
		return code37.replace(' ', '0');
	}

}
