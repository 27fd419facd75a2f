/*
 * Moves pending transit rows with status "K" from the FEMTRA interface table into outbound FEMUTU
 * records, each tied to an inbound FEMUTI record. Process groups consecutive rows by FEMTRA_SHP_NO
 * and hands each group to processOneJob, which clears the job's old errors, validates every row,
 * then writes each row and marks it "X". The steps share errorCollector and femutiDetail: isValid
 * and readInboundJob load the inbound record that getInvoiceValue, calculateNetWeight and
 * addUpdateData then read. Messages gathered for a job are stored in FEMERR, keyed by thread name,
 * FEMTRA_NAW_CODE_CM and job number.
 */
package com.valsavo.gpa.jobs;

import com.valsavo.gpa.db.Femerr;
import com.valsavo.gpa.db.Femtra;
import com.valsavo.gpa.db.Femuti;
import com.valsavo.gpa.db.Femutu;
import com.valsavo.gpa.utils.Processors;

import java.util.ArrayList;
import java.util.Hashtable;

public class TransitProcessor extends Processors{
	/**
	 * Holds the current job's error text; isValid clears it for each row, isValidDates and the
	 * write loop append to it, and processOneJob saves it to FEMERR and empties it.
	 */
	private StringBuffer			errorCollector		= new StringBuffer ();

	/**
	 * Source of the "K" rows, and where each written row's status is set to "X".
	 */
	private Femtra					interfaceFile		= new Femtra();
	/**
	 * Reads inbound ("I") records, which supply value, piece count, weight and currency.
	 */
	private Femuti					femuti				= new Femuti();
	/**
	 * Reads outbound ("O") records for the final-run check and writes the built records.
	 */
	private Femutu					femutu				= new Femutu();
	/**
	 * Deletes and writes the per-job error rows.
	 */
	private Femerr					logFile				= new Femerr();

	
	
	/**
	 * Returns with nothing done when no "K" rows are found or the read gives null.
	 */
	@Override
	public void Process ()
	{
		log.info (" ==> Entering Transit processor. <==");

		// firstTime keeps the first row from being compared with the empty previousJobNumber,
		// which would flush an empty group.
		boolean firstTime = true;
		String previousJobNumber = "";
		String currentJobNumber = "";
		ArrayList<Hashtable<String, String>>	tempDetails		= new ArrayList<Hashtable<String, String>>();
		Hashtable<String, String>			tempDetail		= new Hashtable<String, String>();

		// Only consecutive rows with the same job number are grouped; rows of one job separated by
		// another job are handled as two batches. For example, rows A, A, B give the batch [A, A]
		// when B is reached, and [B] after the loop.
		ArrayList<Hashtable<String, String>> details = interfaceFile.readRecordsOfStatus("", "K");
		if (details != null && details.size() > 0)
		{
			for (int i = 0; i < details.size (); i++)
			{
				tempDetail = details.get (i);
				currentJobNumber = tempDetail.get ("FEMTRA_SHP_NO");
				
				if (!firstTime)
				{
					// A change of job number closes the collected group before the current row
					// starts a new one.
					if (!currentJobNumber.equals (previousJobNumber))
					{
						processOneJob (tempDetails);
						tempDetails = new ArrayList<Hashtable<String, String>> ();
					}
				}
				else
				{
					firstTime = false;
				}
				tempDetails.add (tempDetail);
				previousJobNumber = currentJobNumber;
			}
			// Flushes the last group, which no later row can close.
			if (tempDetails != null && tempDetails.size() > 0){
				processOneJob(tempDetails);
			}
		}

	}

	/**
	 * All-or-nothing per job: one invalid row stops validation and nothing is written, so every
	 * row keeps its status for a later run. The returned value reflects validation only; failed
	 * inserts add messages but leave it true.
	 */
	private boolean processOneJob (ArrayList<Hashtable<String, String>> details)
	{
		boolean success = true;
		Hashtable<String, String> detail		= new Hashtable<String,String> ();
		Hashtable<String, String> errDetail		= new Hashtable<String, String> ();
		
		String interfaceName = Thread.currentThread ().getName ();

		
		// The error key comes from the first row, so every row in the batch is assumed to share
		// these values.
		errDetail.put("FEMERR_INTERFACE_NAME", interfaceName);
		errDetail.put("FEMERR_NAW_CODE_CM", details.get (0).get ("FEMTRA_NAW_CODE_CM"));
		errDetail.put("FEMERR_SHP_NO", details.get (0).get ("FEMTRA_SHP_NO"));
		errDetail.put("FEMERR_ERR_TYPE", "E");
		
		// Old "E" errors for this job are deleted first, so a run that now succeeds leaves no
		// stale message behind.
		logFile.deleteFemerr (errDetail);
		
		// readCompanyData runs for each row before it is validated; errorCollector ends up holding
		// only the failing row's messages, since isValid resets it.
		for (int i = 0; i < details.size (); i++)
		{
			readCompanyData(details.get(i));
			if (!isValid(details.get(i))){
				success = false;
				break;
			}
		}

		// After validation, femutiDetail holds the last row's inbound record; addUpdateData
		// reloads it per row through readInboundJob.
		if (success){

			for (int i = 0; i < details.size (); i++)
			{
				detail		= details.get (i);
				int line	= getInt (detail.get ("FEMTRA_SHP_LINE_NO"));
				// A row whose insert fails keeps its status, so it is read again on the next run.
				if(addUpdateData(detail)){
					interfaceFile.updateStatus(detail.get("FEMTRA_NAW_CODE_CM"), detail.get("FEMTRA_SHP_NO"), line, "X");
				}else{
					errorCollector.append("Something wrong with the insert. See application log file for more details.\r\n");
				}
			}
		}
		
		// Nothing is written to FEMERR for a job that produced no messages.
		if (errorCollector != null && errorCollector.length () > 0)
		{
			errDetail.put ("FEMERR_ERR_TXT", errorCollector.toString ());
			logFile.insertUpdateFemerr (errDetail);
			errorCollector = new StringBuffer ();
		}
		

		return success;
	}

	/**
	 * Runs three gates in order: the line-number parse, then the final-run check, and only if that
	 * passes, the mandatory, inbound and date checks, which each append their own message.
	 */
	private boolean isValid (Hashtable<String, String> detail){
		boolean valid = true;
		// Clearing here drops messages from earlier rows, so a later save holds only this row's
		// problems.
		errorCollector	=	new StringBuffer();
		
		String currentValue="";
		String feedSystem = getFeedingSystem();
		String type = "O"; 
		String jobNo = detail.get("FEMTRA_SHP_NO");
		// A missing or non-numeric line number fails validation before the other checks run.
		int line;
		try {
			line = Integer.parseInt(detail.get("FEMTRA_SHP_LINE_NO").trim());
		} catch (NumberFormatException e) {
			errorCollector.append("Field FEMTRA_SHP_LINE_NO must be a number.\r\n");
			return false;
		}
		// A matching outbound record with FEMUTU_STAT "3" blocks the row; its other checks are
		// then skipped.
		Hashtable<String, String> tmpFemutu = femutu.readFemutuRecord(feedSystem, type, jobNo, line);
		if ((tmpFemutu != null) && 
			(tmpFemutu.size() > 0) && 
			(tmpFemutu.get("FEMUTU_STAT").equals("3"))) {
			errorCollector.append("Job: " + jobNo + "/" + line  + " is already processed by the final run of GPA.");
			valid = false;
		}
		
		if(valid){
			// Every mandatory field is checked, so all missing ones are reported together; a value
			// of only spaces counts as missing.
			for (int i = 0; i < Femtra.MANDATORY_FIELDS.length; i++)
			{
				currentValue = detail.get (Femtra.MANDATORY_FIELDS[i]);
				if (currentValue == null || currentValue.trim().equals(""))
				{ 
					valid = false;
					errorCollector.append ("Field " + Femtra.MANDATORY_FIELDS[i] + " is mandatory.\r\n");
				}
			}
			 
			
			
			String jobNumber = detail.get ("FEMTRA_ARRIV_NO");
			int jobLineNumber = getInt (detail.get ("FEMTRA_ARRIV_LINE_NO"));
			
			// Sets the shared femutiDetail; a row whose inbound job and line are not found fails.
			femutiDetail = femuti.readFemutiRecord (getFeedingSystem(), "I", jobNumber, jobLineNumber );
			
			if (femutiDetail == null || femutiDetail.size () < 1){
				valid= false;
				errorCollector.append("Inbound job : " + jobNumber + "/" + jobLineNumber + " doesn`t exist in FEMUTI\r\n");
			}
			
			// The document issue date may equal the job date but not follow it.
			if(!isValidDates(detail, "FEMTRA_DOC_ISSUE_DATE", "FEMTRA_SHP_DATE")){
				valid = false;
			}
		
		}
		
		return valid;
	}
	
	/**
	 * Builds the full outbound record, status "2", mode "W" and type "AF", with most fields blank,
	 * and returns the insert result that decides whether processOneJob marks the row "X".
	 */
	private boolean addUpdateData(Hashtable<String, String> det)
	{
		Hashtable<String, String> femutuDetail = new Hashtable<String, String>();
		
		// Must come before getInvoiceValue, getRate and calculateNetWeight, which all read
		// femutiDetail for this row.
		readInboundJob(det);
		// Loaded before getDefaultFieldValue is used for FEMUTU_STAT_GDS.
		readDefaultData(det);
		
		femutuDetail.put("FEED_SYS_FEMUTU", getFeedingSystem());
		femutuDetail.put("FEMUTU_IN_OUT_BOUND", "O");
		femutuDetail.put("FEMUTU_JOB_NO", det.get("FEMTRA_SHP_NO")); 
		femutuDetail.put("FEMUTU_LINE_NO", det.get("FEMTRA_SHP_LINE_NO")); 
		femutuDetail.put("FEMUTU_TRANS_CODE", "100100"); 
		femutuDetail.put("FEMUTU_BON_WRH_TYPE", getWarenhouseType()); 
		femutuDetail.put("FEMUTU_STAT_GDS", getDefaultFieldValue("DEFDATA_STAT_CUST_GDS")); 
		femutuDetail.put("FEMUTU_NAW_NO", getCompanyNumber());
		femutuDetail.put("FEMUTU_DOC_TYPE", det.get("FEMTRA_DOC_TYPE")); 
		femutuDetail.put("FEMUTU_DOC_NO", getDocumentNumber(det.get("FEMTRA_MRN"), det.get("FEMTRA_DOC_TYPE")));
		femutuDetail.put("FEMUTU_PLACE_ISSUE_DOC", getPlaceIssuing(det.get("FEMTRA_MRN"), det.get("FEMTRA_DOC_TYPE"), det.get("FEMTRA_DOC_ISSUE_PLACE"))); 
		femutuDetail.put("FEMUTU_DT_ISSUE_DOC", det.get("FEMTRA_DOC_ISSUE_DATE")); 
		femutuDetail.put("FEMUTU_TG_IND", det.get("FEMTRA_TA_INDICATOR")); 
		femutuDetail.put("FEMUTU_PERIOD", getPeriod(det.get("FEMTRA_SHP_DATE"))); 
		femutuDetail.put("FEMUTU_STAT", "2"); 
		femutuDetail.put("FEMUTU_MOD", "W"); 
		femutuDetail.put("CT_CODE_ORG", getCountry(det.get("CT_CODE_ORG"), "CT_CODE_ORG")); 
		femutuDetail.put("CT_CODE_PROV", getCountry(det.get("CT_CODE_PROV"), "CT_CODE_PROV"));
		femutuDetail.put("FEMUTU_PREF_CODE1", ""); 
		femutuDetail.put("FEMUTU_PREF_CODE2", ""); 
		femutuDetail.put("FEMUTU_AUTH_NO", ""); 
		femutuDetail.put("FEMUTU_CERTIFICATE_NO", ""); 
		femutuDetail.put("FEMUTU_IMP_LIC", ""); 
		femutuDetail.put("FEMUTU_IMP_LIC_DATE", ""); 
		femutuDetail.put("FEMUTU_SCO_IND", "");  
		femutuDetail.put("FEMUTU_PRELIM_IND", ""); 
		femutuDetail.put("NAW_CODE_CONS", ""); 
		femutuDetail.put("FEMUTU_CONS_NAME", ""); 
		femutuDetail.put("FEMUTU_CONS_CITY", ""); 
		femutuDetail.put("CONS_VAT_NO", "");
		femutuDetail.put("FEMUTU_ART_NO",  constructArticleNumber( det.get("FEMTRA_ART_NO"), det.get("FEMTRA_NAW_CODE_CM")));
		femutuDetail.put("FEMUTU_ART_DESC", det.get("FEMTRA_ART_DESC")); 
		femutuDetail.put("FEMUTU_TARIFF_CODE", getTariff(det.get("FEMTRA_ART_NO"))); 
		femutuDetail.put("FEMUTU_DOC_VAL", ""); 
		femutuDetail.put("FEMUTU_IMP_CERTIFICATE", ""); 
		femutuDetail.put("FEMUTU_INVNO", ""); 
		femutuDetail.put("FEMUTU_INV_LN_NO", "");
		femutuDetail.put("FEMUTU_INV_DATE", ""); 
		femutuDetail.put("FEMUTU_KIND_CODE_D11", "");
		femutuDetail.put("FEMUTU_NO_PCS_D12", ""); 
		femutuDetail.put("FEMUTU_NT_WGT", ""); 
		femutuDetail.put("FEMUTU_LOC", ""); 
		femutuDetail.put("FEMUTU_SPARE_FLD_D15", ""); 
		femutuDetail.put("FEMUTU_NO_ADD_UNITS", ""); 
		femutuDetail.put("FEMUTU_ADD_UNITS", ""); 
		femutuDetail.put("FEMUTU_INV_PROF", ""); 
		femutuDetail.put("FEMUTU_INV_PROF_LINE", ""); 
		
		double invoiceValue = getInvoiceValue(det.get("FEMTRA_QUAN"));
		// The rate uses the inbound record's currency and the job date, and the same currency is
		// stored with the record.
		double rate = getRate(femutiDetail.get("CURR_CODE_FEMUTI"), det.get("FEMTRA_SHP_DATE"));
		
		femutuDetail.put("FEMUTU_INV_VAL", "" + invoiceValue); 
		femutuDetail.put("FEMUTU_EX_RATE", "" + rate); 
		femutuDetail.put("CURR_CODE_FEMUTU", femutiDetail.get("CURR_CODE_FEMUTI")); 
		// For example, 250 at rate 1.1 gives 275.
		femutuDetail.put("FEMUTU_CUST_VAL_EUR", "" + invoiceValue * rate); 
		femutuDetail.put("NAW_CODE_CM", det.get("FEMTRA_NAW_CODE_CM").trim());
		femutuDetail.put("FEMUTU_TRANS_TYPE", "AF"); 
		femutuDetail.put("FEMUTU_STAN_PERC_DUTIES", getDuties());
		femutuDetail.put("FEMUTU_TRANS_DATE", det.get("FEMTRA_SHP_DATE"));
		femutuDetail.put("FEMUTU_NT_WGT_K13", calculateNetWeight(det.get("FEMTRA_NT_WGT"), det.get("FEMTRA_QUAN")));
		femutuDetail.put("FEMUTU_INV_PROF_DATE", "");
		femutuDetail.put("FEMUTU_COM_PREF", ""); 
		femutuDetail.put("FEMUTU_BOX37", ""); 
		femutuDetail.put("FEMUTU_RELATION", ""); 
		femutuDetail.put("FEMUTU_RESTRIC", ""); 
		femutuDetail.put("FEMUTU_LIC_FEE", ""); 
		femutuDetail.put("FEMUTU_CALC_METHOD", ""); 
		femutuDetail.put("FEMUTU_VAL_DET", ""); 
		femutuDetail.put("FEMUTU_TARIFF_CONT_REQ", ""); 
		femutuDetail.put("MOT_CODE_FEMUTU", ""); 
		femutuDetail.put("FEMUTU_CONT", "");
		femutuDetail.put("FEMUTU_SPEC_INDI", ""); 
		femutuDetail.put("FEMUTU_TRANS_CODE_K7", ""); 
		femutuDetail.put("FEMUTU_TRANS_NO", ""); 
		femutuDetail.put("FEMUTU_ADD_FLDK15", ""); 
		femutuDetail.put("FEMUTU_ADD_FLDK16", ""); 
		femutuDetail.put("FEMUTU_ADD_FLDK17", ""); 
		femutuDetail.put("FEMUTU_ADD_FLDK18", ""); 
		femutuDetail.put("FEMUTU_ADD_FLDK19", ""); 
		femutuDetail.put("FEMUTU_ADD_FLDK20", ""); 
		femutuDetail.put("FEMUTU_ADD_FLDK21", "");
		femutuDetail.put("FEMUTU_ADD_FLDK22", "");
		femutuDetail.put("FEMUTU_ADD_FLDK23", ""); 
		femutuDetail.put("FEMUTU_VERIFY_BY_CUST", ""); 
		femutuDetail.put("FEMUTU_INCO_TERMS", ""); 
		femutuDetail.put("FEMUTU_DELIV_PLACE", ""); 
		femutuDetail.put("FEMUTU_FRT_AMT_EUR", ""); 
		femutuDetail.put("FEMUTU_INS_AMT_EUR", ""); 
		femutuDetail.put("FEMUTU_ADD_DED_EUR", ""); 
		femutuDetail.put("FEMUTU_IMP_DUT_PERC", ""); 
		femutuDetail.put("FEMUTU_AMT_RELIEF", ""); 
		femutuDetail.put("FEMUTU_CUST_DUT_SPEC", ""); 
		femutuDetail.put("FEMUTU_CUST_DUTIES", ""); 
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
		femutuDetail.put("FEMUTU_PACK_UNIT", "");
		// Pack count is the quantity as a whole number.
		femutuDetail.put("FEMUTU_NO_OF_PACK", "" + getInt(det.get("FEMTRA_QUAN")));
		femutuDetail.put("FEMUTU_INV_SLS", ""); 
		femutuDetail.put("FEMUTU_INV_SLS_LINE", "");
		femutuDetail.put("FEMUTU_INV_SLS_DATE", ""); 
		femutuDetail.put("FEMUTU_QUAN1", ""); 
		femutuDetail.put("FEMUTU_QUAN2", ""); 
		femutuDetail.put("FEMUTU_EXP_LIC_NUM", ""); 
		femutuDetail.put("FEMUTU_EXP_LIC_DATE", ""); 
		femutuDetail.put("CT_CODE_DEST", ""); 
		femutuDetail.put("FEMUTU_BASE_CODE2", ""); 
		femutuDetail.put("FEMUTU_DOC_CODE1", ""); 
		femutuDetail.put("FEMUTU_DOC_CODE2", ""); 
		femutuDetail.put("FEMUTU_DOC_CODE3", ""); 
		femutuDetail.put("FEMUTU_DOC_CODE4", ""); 
		femutuDetail.put("FEMUTU_BASE_CODE1", "");
		femutuDetail.put("FEMUTU_MTH_PAY", "");
		femutuDetail.put("FEMTU_STAT", "");
		femutuDetail.put("FEMUTU_MEM_STATE", "");
		
		return femutu.insertUpdateFemutu(femutuDetail);
		
	}
	
	/**
	 * Loads the inbound record named by the row's arrival number and line into femutiDetail,
	 * replacing what an earlier row left there.
	 */
	private void readInboundJob(Hashtable<String, String> det){
		String jobNumber = det.get ("FEMTRA_ARRIV_NO");
		int jobLineNumber = getInt (det.get ("FEMTRA_ARRIV_LINE_NO"));
		
		femutiDetail = femuti.readFemutiRecord (getFeedingSystem(), "I", jobNumber, jobLineNumber );
	}
	
	/**
	 * Prorates the inbound invoice value per piece: an inbound 1000 over 40 pieces with an
	 * outbound quantity of 10 gives 10 * (1000 / 40) = 250.
	 */
	private double getInvoiceValue (String qty){
		
		int quantityOut = getInt(qty);
		double invoiceValueInb = getDouble(femutiDetail.get("FEMUTI_INV_VALUE"));
		int quantityInb = getInt(femutiDetail.get("FEMUTI_NO_PCS"));
		double invoiceValueOut = 0;
		// With no inbound pieces the value stays 0 instead of dividing by zero.
		if (quantityInb >0){
			invoiceValueOut = quantityOut * (invoiceValueInb/quantityInb);
		}
		
		return invoiceValueOut;
	}
	
	/**
	 * Net weight is the row's weight times its pieces, in whole numbers.
	 */
	private String calculateNetWeight (String weight, String numberOfPieces){
		int weightNum = getInt(weight) * getInt(numberOfPieces);
		// A zero product falls back to the inbound weight cut to an int: weight 0, inbound 2.7 and
		// 5 pieces give 2 * 5 = 10.
		if (weightNum == 0){
			weightNum = ((int) getFloat(femutiDetail.get("FEMUTI_NT_WGT"))) * getInt(numberOfPieces);
		}
		
		return "" + weightNum;
	}
	
	
	/**
	 * Appends a message and returns false when the first named date follows the second.
	 */
	private boolean isValidDates (Hashtable<String, String> detail, String name1, String name2){
		boolean valid = true;
		//name1 should be before name2
		switch(du.getDate(detail.get(name1)).compareTo( du.getDate(detail.get(name2)))){
		case -1://before. ok
		case 0://same. ok
			break;
		case 1:
			valid = false;
			errorCollector.append(name1 +" is after " + name2);
			break;
		// Any comparison result other than -1, 0 or 1 is treated as invalid.
		default:
			valid = false;
			errorCollector.append("Invalid results from date comparison(" + name1 + " " + name2 + ")");
			break;
		}
		
		return valid;
	}
}
