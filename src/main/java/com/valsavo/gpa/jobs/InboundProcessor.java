/*
 * Reads the inbound records with status "P" and groups consecutive records that share an arrival
 * number into one job. Every line of a job is validated, and only when all lines pass does each
 * line get mapped into one record written through the femuti accessor and get marked with status
 * "X". Process does the grouping and hands each group to processOneJob, which calls isValid for
 * each line and then addUpdateData for each line. Error text builds up in the shared
 * errorCollector and is stored as one error record per job before the buffer is reset.
 */
package com.valsavo.gpa.jobs;

import com.valsavo.gpa.db.Femerr;
import com.valsavo.gpa.db.Feminb;
import com.valsavo.gpa.db.Femuti;
import com.valsavo.gpa.utils.Processors;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public class InboundProcessor  extends Processors {
	/**
	 * Shared by isValid, isValidDates and processOneJob. isValid replaces it at the start of each
	 * record, so after a failed validation it holds only that record's messages.
	 */
	private StringBuffer errorCollector = new StringBuffer();
	/**
	 * Source of the inbound records and target of their status update.
	 */
	private Feminb interfaceFile = new Feminb();
	/**
	 * Error records, deleted and rewritten once per job.
	 */
	private Femerr logFile = new Femerr();
	/**
	 * Read to check a line's current status and written with the mapped record.
	 */
	private Femuti femuti = new Femuti();
	
	@Override
	public void Process( ){
		
		log.info(" ==> Entering Inbound processor. <==");
		
		// Skips the group flush for the first record, when no job has been collected yet.
		boolean firstTime = true;
		String previousJobNumber = "";
		String currentJobNumber = "";
		
		ArrayList<Hashtable<String,String>> tempDetails = new ArrayList<Hashtable<String,String>>();
		Hashtable<String, String> tempDetail = new Hashtable<String, String>();
		
		// Grouping below only merges adjacent records, so a job number that reappears after a
		// different one forms a separate group.
		ArrayList<Hashtable<String,String>> details = interfaceFile.readRecordsOfStatus("", "P");
		
		if(details != null && details.size()>0) {
			for(int i = 0; i<details.size() ; i++){
				
				tempDetail = details.get(i);
				
				currentJobNumber = tempDetail.get("FEMINB_ARRV_NO");
				
				if (!firstTime) {	
					if (!(currentJobNumber.equals(previousJobNumber))) {
						// The job number changed, so the collected group is complete and is
						// processed before the current record starts a new group.
						processOneJob(tempDetails);
						tempDetails = new ArrayList<Hashtable<String,String>>();
					}
				} else {	
					firstTime = false;
				}
				
				tempDetails.add(tempDetail);
				previousJobNumber = currentJobNumber;
			}
			
			// The last group is never flushed inside the loop, so it is processed here.
			if(tempDetails != null && tempDetails.size()>0){
				processOneJob(tempDetails);
			}
		}
		
	}
	
	
	/**
	 * Handle each job by doing eligibility check and record update
	 * @param details items with the same job number
	 * @return boolean
	 */
	private boolean processOneJob(ArrayList<Hashtable<String,String>> details){
		
		boolean success = true;
		Hashtable<String, String> detail = new Hashtable<String, String>();
		Hashtable<String, String> errDetail = new Hashtable<String, String>();
		
		// The thread name serves as the interface name in the error key.
		String interfaceName = Thread.currentThread().getName();
		
		errDetail.put("FEMERR_INTERFACE_NAME", interfaceName);
		// Company code and job number come from the first record, since every record in the group
		// shares the job number.
		errDetail.put("FEMERR_NAW_CODE_CM", details.get(0).get("FEMINB_NAW_CODE_CM"));
		errDetail.put("FEMERR_SHP_NO", details.get(0).get("FEMINB_ARRV_NO"));
		// The same key is used to delete earlier errors of type "E" and to store new ones, so a
		// rerun replaces the job's previous messages.
		errDetail.put("FEMERR_ERR_TYPE", "E");
		
		// Clear all error messages
		logFile.deleteFemerr(errDetail);	
		
		for(int i = 0; i<details.size() ; i++){
			
			// Validation stops at the first invalid line, so no line of a job is written unless
			// all lines pass.
			readCompanyData(details.get(i));
			if (!isValid(details.get(i))) {
				success = false;
				break;
			}
		}
		
		if (success) {
		// If the job is valid ==> insert/update the femuti table
			for(int i = 0; i<details.size() ; i++){
									
				detail =  details.get(i);
				
				int line = getInt(detail.get("FEMINB_ARRIV_LINE_NO"));
					
				// A failed write leaves the line's status unchanged and adds a message, but later
				// lines are still written.
				if (addUpdateData(detail)) {
					this.interfaceFile.updateStatus(
							detail.get("FEMINB_NAW_CODE_CM"), 
							detail.get("FEMINB_ARRV_NO"), 
							line, "X");
				} else {
					errorCollector.append("Something wrong with the insert."
							+ " See application log file for more details.\r\n");
				}	
			}
		}
		
		// Stores the collected messages under the job's key, then starts a fresh buffer for the
		// next job.
		if (errorCollector != null && errorCollector.length() > 0) {
			errDetail.put("FEMERR_ERR_TXT", errorCollector.toString());				
			logFile.insertUpdateFemerr(errDetail);	
			errorCollector = new StringBuffer();
		}
		return success;
	}
	
	/**
	 * Check valid of a record 
	 * @param detail FEMINB record which to be checked
	 * @return boolean
	 */
	private boolean isValid(Hashtable<String, String> detail){
		boolean valid = true;
		errorCollector = new StringBuffer();
		String currentValue = "";
		
		String feedSystem = this.getFeedingSystem();
		String type = "I";
		String jobNo = detail.get("FEMINB_ARRV_NO");
		// A missing or non-numeric line number fails validation before the other checks run.
		int line;
		try {
			line = Integer.parseInt(detail.get("FEMINB_ARRIV_LINE_NO").trim());
		} catch (NumberFormatException e) {
			errorCollector.append("Field 'FEMINB_ARRIV_LINE_NO' must be a number.\r\n");
			return false;
		}
		
		Hashtable<String, String> tmpFemuti = femuti.readFemutiRecord(feedSystem, type, jobNo, line);
		// A line whose existing record has status "3" is rejected and the remaining checks are
		// skipped.
		if (tmpFemuti != null && tmpFemuti.size() > 0 && tmpFemuti.get("FEMUTI_STAT").equals("3")) {
			errorCollector.append("Job: " + jobNo + "/" + line +" is already processed by the final run of GPA.");
			valid = false;
		}
		
		if (valid) {
		    // Each missing or blank mandatory field adds its own message; the loop does not stop
		    // at the first one.
		    for(int i=0; i<Feminb.MANDATORY_FIELDS.length;i++){
			    currentValue = detail.get(Feminb.MANDATORY_FIELDS[i]); 
			
				if(currentValue == null || currentValue.trim().equals("")){
					valid = false;
					errorCollector.append("Field '" + Feminb.MANDATORY_FIELDS[i] + "' is mandatory.\r\n");
				} 
			}
			
			/*
			 * Date comparison
			 */  
			if (!isValidDates(detail, "FEMINB_DOC_ISSUE_DATE","FEMINB_ARRV_DATE")) {
				valid = false;
			}
			
			if (!isValidDates(detail, "FEMINB_INV_DATE","FEMINB_ARRV_DATE")) {
				valid = false;
			}
			
			/*
			 * Freight cost
			 */  
			String[] incoFreight = { "FOB", "FAS", "EXW" };
			// The term is matched exactly, without trimming. For example, "FOB" with a freight
			// amount of 0 fails, while "CIF" skips the check.
			if (Arrays.asList(incoFreight).contains(detail.get("FEMINB_INCO_TERM"))) {
			    if (getDouble(detail.get("FEMINB_FRT_AMT")) <=0) {
			    	errorCollector.append("Freight cost must be filled");
			    	valid = false;
			    }
			}
			
			/*
			 * Insurance cost
			 */
			String[] incoInsurance = { "FOB", "FAS", "EXW", "CFR", "CPT" };
			// Insurance is required for the freight terms plus "CFR" and "CPT", so "CFR" needs
			// insurance but not freight.
			if (Arrays.asList(incoInsurance).contains(detail.get("FEMINB_INCO_TERM"))) {
			    if (getDouble(detail.get("FEMINB_INS_AMT")) <=0) {
			    	errorCollector.append("Insurance cost must be filled");
			    	valid = false;
			    }
			}
		}
		
		return valid;
	}
	
	/**
	 * Add/update the data to the FEMUTI table 
	 * @param det details record
	 * @return boolean
	 */
	private boolean addUpdateData(Hashtable<String, String> det) {
		Hashtable<String,String> femutiDetail = new Hashtable<String, String>();
			
		// These calls load the company and default data that getCompanyNumber, getWarenhouseType
		// and getDefaultFieldValue read below, so they must run first.
		this.readCompanyData(det);
		this.readDefaultData(det);
		
		// Hashtable.put throws NullPointerException on a null value, so every inbound field read
		// here must be present in the record.
		femutiDetail.put("FEED_SYS_FEMUTI", this.getFeedingSystem());
		femutiDetail.put("FEMUTI_IN_OUT_BOUND", "I");
		femutiDetail.put("FEMUTI_JOB_NO", det.get("FEMINB_ARRV_NO"));
		femutiDetail.put("FEMUTI_LINE_NO", det.get("FEMINB_ARRIV_LINE_NO"));
		femutiDetail.put("FEMUTI_TRANS_CODE", getTransactionCode(det.get("FEMINB_TRANS_TYPE")));
		femutiDetail.put("FEMUTI_BON_WRH_TYPE", this.getWarenhouseType());
		femutiDetail.put("FEMUTI_STAT_GDS", this.getDefaultFieldValue("DEFDATA_STAT_CUST_GDS"));
		femutiDetail.put("FEMUTI_NAW_NO", this.getCompanyNumber());
		femutiDetail.put("FEMUTI_DOC_TYPE", det.get("FEMINB_DOC_TYPE"));
		femutiDetail.put("FEMUTI_DOC_NO", getDocumentNumber(det.get("FEMINB_MRN"), det.get("FEMINB_DOC_TYPE")));
		femutiDetail.put("FEMUTI_PLACE_ISSUE_DOC", getPlaceIssuing(det.get("FEMINB_MRN"),
				det.get("FEMINB_DOC_TYPE"), det.get("FEMINB_DOC_ISSUE_PLACE")));
		femutiDetail.put("FEMUTI_DATE_ISSUE_DOC", det.get("FEMINB_DOC_ISSUE_DATE"));
		femutiDetail.put("FEMUTI_TG_IND", det.get("FEMINB_TG_IND"));
		femutiDetail.put("FEMUTI_PERIOD", getPeriod(det.get("FEMINB_ARRV_DATE")));
		// isValid rejects only status "3", so a record written here as "2" can be overwritten by a
		// later run.
		femutiDetail.put("FEMUTI_STAT", "2");
		femutiDetail.put("FEMUTI_MOD", "W");
		femutiDetail.put("FEMUTI_DOC_VAL", calculateDocValue());
		femutiDetail.put("FEMUTI_GR_WGT", calculateWeight(det.get("FEMINB_GR_WGT"), det.get("FEMINB_NO_PCS_D12")));
		femutiDetail.put("KIND_CODE_D3", det.get("KIND_CODE_FEMINB"));
		femutiDetail.put("FEMUTI_NO_PCS", det.get("FEMINB_NO_PCS"));
		femutiDetail.put("FEMUTI_ART_NO", constructArticleNumber(det.get("FEMINB_ART_NO"), 
				det.get("FEMINB_NAW_CODE_CM")));
		femutiDetail.put("FEMUTI_ART_DESC", det.get("FEMINB_ART_DESC"));
		femutiDetail.put("FEMUTI_TARIFF_CODE", getTariff(det.get("FEMINB_ART_NO")));
		femutiDetail.put("FEMUTI_IMP_CERTIFICATE", det.get("FEMINB_IMP_LIC"));
		femutiDetail.put("FEMUTI_INVNO", det.get("FEMINB_INVNO"));
		femutiDetail.put("FEMUTI_INV_LINE_NO", det.get("FEMINB_INV_LINE_NO"));
		femutiDetail.put("FEMUTI_INV_DATE", det.get("FEMINB_INV_DATE"));
		femutiDetail.put("KIND_CODE_D11", det.get("KIND_CODE_FEMINB_D11"));
		femutiDetail.put("FEMUTI_NO_PCS_D12", det.get("FEMINB_NO_PCS_D12"));
		femutiDetail.put("FEMUTI_NT_WGT", calculateWeight(det.get("FEMINB_NET_WGT"), det.get("FEMINB_NO_PCS_D12")));
		femutiDetail.put("FEMUTI_LOC", det.get("FEMINB_LOC"));	
		femutiDetail.put("FEMUTI_SPARE_FLD_D15", "");
		femutiDetail.put("CT_CODE_ORG", det.get("CT_CODE_ORG"));
		femutiDetail.put("CT_CODE_PROV", det.get("CT_CODE_PROV"));
		femutiDetail.put("FEMUTI_PREF_CODE1", det.get("FEMINB_PREF_CODE1"));
		femutiDetail.put("FEMUTI_PREF_CODE2", det.get("FEMINB_PREF_CODE2"));
		femutiDetail.put("FEMUTI_NO_ADD_UNITS", getUnitsNumber(det.get("FEMINB_NO_ADD_UNIT"), 
				det.get("FEMINB_NO_PCS_D12")));
		femutiDetail.put("FEMUTI_ADD_UNITS", getAdditionalUnits(det.get("FEMINB_ADD_UNITS")));
		femutiDetail.put("FEMUTI_INV_PROFORMA", det.get("FEMINB_INVNO"));
		femutiDetail.put("FEMUTI_INV_PROFORMA_LINE", det.get("FEMINB_INV_LINE_NO"));
		// The invoice value is the per-piece value times FEMINB_NO_PCS_D12.
		femutiDetail.put("FEMUTI_INV_VALUE", calculateValue(det.get("FEMINB_INV_VALUE"), det.get("FEMINB_NO_PCS_D12")));
		femutiDetail.put("CURR_CODE_FEMUTI", det.get("CURR_CODE_FEMINB"));
		femutiDetail.put("FEMUTI_EX_RATE", getRate(det.get("CURR_CODE_FEMINB")));
		femutiDetail.put("FEMUTI_INV_PROF_DATE", det.get("FEMINB_INV_DATE"));
		femutiDetail.put("FEMUTI_COM_PREF", det.get("FEMINB_COM_PREF"));
		femutiDetail.put("FEMUTI_BOX37", this.getDefaultFieldValue("DEFDATA_BOX37"));
		femutiDetail.put("FEMUTI_TRANS_TYPE", this.getDefaultFieldValue("DEFDATA_TRANS_TYPE"));
		femutiDetail.put("FEMUTI_RELATION", this.getDefaultFieldValue("DEFDATA_RELATION"));
		femutiDetail.put("FEMUTI_RESTRIC", this.getDefaultFieldValue("DEFDATA_RESTRIC"));
		femutiDetail.put("FEMUTI_LIC_FEE", this.getDefaultFieldValue("DEFDATA_LIC_FEE"));
		femutiDetail.put("FEMUTI_CALC_METHOD", this.getDefaultFieldValue("DEFDATA_CALC_METHOD"));
		femutiDetail.put("FEMUTI_VAL_DET", this.getDefaultFieldValue("DEFDATA_VAL_DET"));
		femutiDetail.put("FEMUTI_TAR_CONT_REQ", this.getDefaultFieldValue("DEFDATA_TARIFF_CONT_REQ"));
		femutiDetail.put("MOT_CODE_FEMUTI", det.get("MOT_CODE_FEMINB"));
		femutiDetail.put("FEMUTI_CONT", getContainer(det.get("FEMINB_CONT")));
		// The company code is trimmed before it is stored.
		femutiDetail.put("NAW_CODE_CM", det.get("FEMINB_NAW_CODE_CM").trim());
		femutiDetail.put("FEMUTI_SPEC_INDI", getIndicator(det.get("FEMINB_TRANS_TYPE")));
		femutiDetail.put("FEMUTI_STAN_PERC_DUTIES", getDuties());
		femutiDetail.put("FEMUTI_TRANS_CODE_K7", det.get("FEMINB_TRANS_TYPE"));
		femutiDetail.put("FEMUTI_TRANS_NO", det.get("FEMINB_TRANS_NO"));
		femutiDetail.put("FEMUTI_TRANS_DATE", det.get("FEMINB_ARRV_DATE"));
		femutiDetail.put("FEMUTI_NT_WGT_K13", calculateWeight(det.get("FEMINB_NET_WGT"), det.get("FEMINB_NO_PCS_D12")));
		femutiDetail.put("FEMUTI_ADD_FLDK15", det.get("FEMINB_INCO_TERM"));
		femutiDetail.put("FEMUTI_ADD_FLDK16", "");
		femutiDetail.put("FEMUTI_ADD_FLDK17", "");
		femutiDetail.put("FEMUTI_ADD_FLDK18", "");
		femutiDetail.put("FEMUTI_ADD_FLDK19", "");
		femutiDetail.put("FEMUTI_ADD_FLDK20", "");
		femutiDetail.put("FEMUTI_ADD_FLDK21", "");
		femutiDetail.put("FEMUTI_ADD_FLDK22", "");
		femutiDetail.put("FEMUTI_ADD_FLDK23", "");
		femutiDetail.put("FEMUTI_DOC_CODE", "");
	    
		// The returned flag decides in processOneJob whether the inbound line is marked "X".
		return femuti.insertUpdateFemuti(femutiDetail);
	}
	
	
	/**
	 * "BI" maps to "011000"; any other non-null type maps to "101000".
	 */
	private String getTransactionCode(String type) {
		String transCode = "101000";
		if(type.equals("BI"))
			transCode = "011000";
		return transCode;
	}

	
	private String calculateDocValue() {
		return "0";
	}
	
	
	/**
	 * Per-piece value times piece count, exact in decimals and never in exponent form, so 2.5 and
	 * 4 give "10.0".
	 */
	private String calculateValue(String value, String numberOfPieces)  {
		// BigDecimal.valueOf goes through the double's shortest decimal string, so 2.5 stays 2.5
		// instead of its binary expansion.
		BigDecimal valueNum = BigDecimal.valueOf(getDouble(value));
		
		int nbrNum = getInt(numberOfPieces);
		
		BigDecimal totValue = valueNum.multiply(BigDecimal.valueOf(nbrNum));
		
		return totValue.toPlainString();
	}
	
	
	/**
	 * A blank unit count, or one that is exactly "0", falls back to the piece count, so "" with
	 * "12" gives "12". " 0" is not trimmed before the zero test and is returned as is.
	 */
	private String getUnitsNumber(String noUnits, String noPcs) {	
		if (noUnits.trim().equals("") || noUnits.equals("0")) {
			noUnits = noPcs;
		}
		return noUnits;
	}
	
	
	private String getAdditionalUnits(String units) {
		if (!units.trim().equals("") && units.equals("0")) {
		}
		return units;
	}
	
	
	private String getRate(String currency) {
		return "1";
	}
	
	
	/**
	 * Only "Y", ignoring surrounding spaces, gives "1"; null, blank or any other value gives "0".
	 */
	private String getContainer(String container) {
		String cont = "0";
		if(container != null && container.trim().equals("Y")) {
			cont= "1";
		}
		return cont;
	}
	
	
	/**
	 * A trimmed "BM" or "BZ" gives "G"; anything else, including null, gives an empty string.
	 */
	private String getIndicator(String indicator) {  
		String ind = "";
		
		String[] types = { "BM", "BZ"};

		if( (indicator != null) && Arrays.asList(types).contains(indicator.trim())){
			ind = "G";
		}
		return ind;
	}
	
	
	/**
	 * Compares the two named date fields after du.getDate converts them. A result of 1 fails with
	 * "name1 is after name2", and a result other than -1, 0 or 1 fails with a comparison message;
	 * both are appended to errorCollector.
	 */
	private boolean isValidDates(Hashtable<String,String> detail, String name1, String name2) {
		boolean valid = true;
		
		switch (du.getDate(detail.get(name1)).compareTo(du.getDate(detail.get(name2)))) {
			case -1:  break;
			case 0:  break;
			case 1: valid = false; 
			        errorCollector.append(name1 + " is after " + name2);
			        break;
			default: valid = false; 
	                 errorCollector.append("Invalid results from date comparison(" +
	                		 name1 + " " + name2 + ")"); 
	                 break;
	   } 
	  return valid;    
	}
}
