package com.valsavo.gpa.utils;

import com.valsavo.gpa.db.Femuti;
import com.valsavo.gpa.db.Femutu;
import com.valsavo.gpa.db.Stock;
import com.valsavo.gpa.reporting.beans.StockOverviewBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

/**
 * Builds stock overview rows; set feedSystem, clientCode and period before calling getCollection.
 */
public class StockUtils {
	
	private String feedSystem;
	private String clientCode;
	private String period;
	
	private DateUtils du = new DateUtils();
	
	public StockUtils() {
		super();
	}
	
	/**
	 * Femuti rows come first, each group preceded by its begin stock row, then femutu rows with
	 * negated quantity and value. No records gives an empty list.
	 * @throws IllegalStateException when a record cannot be read, for example a non-numeric quantity
	 */
	public ArrayList<StockOverviewBean> getCollection() {
		ArrayList<StockOverviewBean> collection = new ArrayList<StockOverviewBean>();
		try {
			/*
			 * First get the femuti records
			 */
			Femuti femuti = new Femuti();
			ArrayList<Hashtable<String, String>> details  =  femuti.readRecordsForPeriod(feedSystem, clientCode, period,"2");
			Hashtable<String, String> tempDetail = new Hashtable<String, String>();
			StockOverviewBean sob = new StockOverviewBean();
			
			String previousClientCode = "";
			String previousArticle = "";
			String previousCurrency = "";
			
			if ((details != null)&&(details.size() > 0)) {
				for (int i=0; i<details.size(); i++) {
					tempDetail = details.get(i);
			
					/*
					 * A change of client, article or currency starts a new group; keys are compared
					 * trimmed, as they are stored
					 */
					if ((!previousClientCode.equals(tempDetail.get("NAW_CODE_CM").trim()))||( !previousArticle.equals(tempDetail.get("FEMUTI_ART_NO").trim()))||( !previousCurrency.equals(tempDetail.get("CURR_CODE_FEMUTI").trim()))) {
						/*
						 * A new Article With a new currency or client, so get the begin stock,
						 * but initialised with the previous period and only for the correct currency
						 */
						sob = getBeginStock(feedSystem, tempDetail.get("NAW_CODE_CM"), period, tempDetail.get("FEMUTI_ART_NO"),tempDetail.get("CURR_CODE_FEMUTI"));
						// A null begin stock means none was found, so the group holds only
						// movement rows. Unit comes from the record because getBeginStock sets it
						// to "".
						if (sob != null) {
							sob.setUnit(tempDetail.get("KIND_CODE_D3"));
							collection.add(sob);
						}
						previousClientCode = tempDetail.get("NAW_CODE_CM").trim();
						previousArticle = tempDetail.get("FEMUTI_ART_NO").trim();
						previousCurrency = tempDetail.get("CURR_CODE_FEMUTI").trim();
					}
					sob = new StockOverviewBean();
					sob.setArticle(tempDetail.get("FEMUTI_ART_NO"));
					sob.setClient(tempDetail.get("NAW_CODE_CM"));
					sob.setCurrency(tempDetail.get("CURR_CODE_FEMUTI"));
					sob.setDateK13(tempDetail.get("FEMUTI_TRANS_DATE"));
					sob.setDescription(tempDetail.get("FEMUTI_ART_DESC"));
					sob.setFeedingSystem(tempDetail.get("FEED_SYS_FEMUTI"));
					// Job joins job and line number, e.g. "123/4".
					sob.setJob(tempDetail.get("FEMUTI_JOB_NO") + "/" + tempDetail.get("FEMUTI_LINE_NO"));
					sob.setPeriod(period);
					// Non-numeric text throws here, which ends the whole read through the catch
					// below.
					sob.setQuantity(Integer.parseInt(tempDetail.get("FEMUTI_NO_PCS_D12")));
					sob.setTariff(tempDetail.get("FEMUTI_TARIFF_CODE"));
					sob.setUnit(tempDetail.get("KIND_CODE_D3"));
					sob.setValue(Double.parseDouble(tempDetail.get("FEMUTI_INV_VALUE")));
					sob.setType(tempDetail.get("FEMUTI_TRANS_CODE_K7"));
					sob.setDirection(tempDetail.get("FEMUTI_IN_OUT_BOUND"));
					collection.add(sob);
				}
			}
			/*
			 * Then get the femutu records, with negated quantity and value
			 */
			previousClientCode = "";
			previousArticle = "";
			previousCurrency = "";
			Femutu femutu = new Femutu();
			details  =  femutu.readRecordsForPeriod(feedSystem, clientCode, period, "O","2");
			tempDetail = new Hashtable<String, String>();
			if ((details != null)&&(details.size() > 0)) {
				for (int i=0; i<details.size(); i++) {
					tempDetail = details.get(i);
					if ((!previousClientCode.equals(tempDetail.get("NAW_CODE_CM")))||( !previousArticle.equals(tempDetail.get("FEMUTU_ART_NO")))||( !previousCurrency.equals(tempDetail.get("CURR_CODE_FEMUTU")))) {
						/*
						 * Add the begin stock only if there are no femuti records for this article, client and currency
						 */
						ArrayList<Hashtable<String, String>> femutiRecords = femuti.readArticleRecordsForPeriod(feedSystem, tempDetail.get("NAW_CODE_CM"), period, tempDetail.get("FEMUTU_ART_NO"), tempDetail.get("CURR_CODE_FEMUTU"),"2");
						// The femuti pass already added a begin stock for keys it has rows for.
						// When such rows exist the previous key is not updated, so this lookup
						// repeats for each following record of that key.
						if ((femutiRecords==null)||(femutiRecords.size() == 0)) {
							sob = getBeginStock(feedSystem, tempDetail.get("NAW_CODE_CM"), period, tempDetail.get("FEMUTU_ART_NO"),tempDetail.get("CURR_CODE_FEMUTU"));
							if (sob != null) {
								collection.add(sob);
							}
							previousClientCode = tempDetail.get("NAW_CODE_CM");
							previousArticle = tempDetail.get("FEMUTU_ART_NO");
							previousCurrency = tempDetail.get("CURR_CODE_FEMUTU");
						}
					}
					sob = new StockOverviewBean();
					sob.setArticle(tempDetail.get("FEMUTU_ART_NO"));
					sob.setClient(tempDetail.get("NAW_CODE_CM"));
					sob.setCurrency(tempDetail.get("CURR_CODE_FEMUTU"));
					sob.setDateK13(tempDetail.get("FEMUTU_TRANS_DATE"));
					sob.setDescription(tempDetail.get("FEMUTU_ART_DESC"));
					sob.setFeedingSystem(tempDetail.get("FEED_SYS_FEMUTU"));
					sob.setJob(tempDetail.get("FEMUTU_JOB_NO") + "/" + tempDetail.get("FEMUTU_LINE_NO"));
					sob.setPeriod(period);
					// Outgoing rows are negated, e.g. 10 packs becomes -10 and a value of 250.0
					// becomes -250.0.
					sob.setQuantity(Integer.parseInt(tempDetail.get("FEMUTU_NO_OF_PACK")) * -1);
					sob.setTariff(tempDetail.get("FEMUTU_TARIFF_CODE"));
					sob.setUnit(tempDetail.get("FEMUTU_PACK_UNIT"));
					sob.setValue(Double.parseDouble(tempDetail.get("FEMUTU_INV_VAL")) * -1);
					sob.setType(tempDetail.get("FEMUTU_TRANS_TYPE"));
					sob.setDirection(tempDetail.get("FEMUTU_IN_OUT_BOUND"));
					collection.add(sob);
				}
			}
		}catch (Exception e) {
			// Any exception reaches the caller, so a partial overview is never taken for a whole one.
			throw new IllegalStateException("The stock overview could not be built", e);
		}
		
		return collection;
		
	}

	public ArrayList<StockOverviewBean> getSortedCollection() {
		ArrayList<StockOverviewBean> collection = getCollection();
		// Sorts by the natural order of StockOverviewBean.
		Collections.sort(collection);
		return collection;
	}
	
	/**
	 * Sorts the given list in place and returns that same list.
	 */
	public ArrayList<StockOverviewBean> sortCollection(ArrayList<StockOverviewBean> collection) {
		Collections.sort(collection);
		return collection;
	}
	
	/**
	 * Reads the stock of the previous period but labels the row with the current period and type
	 * "AA". Returns null when no stock is found; parse errors reach the caller.
	 */
	private StockOverviewBean getBeginStock(String feedSystem, String clientCode, String period, String article, String currency) {
		StockOverviewBean sob = null;
		String prevPeriod = du.calculatePreviousPeriod(period);
		
		Stock stock = new Stock();
		Hashtable<String, String> stockDetail = stock.getBeginStock(feedSystem, clientCode, prevPeriod, article, currency); 
		if (stockDetail != null) {
			sob = new StockOverviewBean();
			sob.setArticle(stockDetail.get("STOCK_ART_NO"));
			sob.setClient(stockDetail.get("NAW_CODE_CM"));
			sob.setCurrency(stockDetail.get("CURR_CODE_STOCK"));
			sob.setDateK13("");
			sob.setDescription("");
			sob.setFeedingSystem(stockDetail.get("FEED_SYS_STOCK"));
			sob.setJob("");
			sob.setPeriod(period);
			sob.setQuantity(Integer.parseInt(stockDetail.get("STOCK_PCS")));
			sob.setTariff(stockDetail.get("STOCK_TARIFF_CODE"));
			sob.setUnit("");
			sob.setValue(Double.parseDouble(stockDetail.get("STOCK_AMT")));
			sob.setWeight(Double.parseDouble(stockDetail.get("STOCK_NT_WGT")));
			sob.setType("AA");
			sob.setDirection("");
		}
		return sob;
	}

	/**
	 * @return the feedSystem
	 */
	public String getFeedSystem() {
		return feedSystem;
	}

	/**
	 * @param feedSystem the feedSystem to set
	 */
	public void setFeedSystem(String feedSystem) {
		this.feedSystem = feedSystem;
	}

	/**
	 * @return the clientCode
	 */
	public String getClientCode() {
		return clientCode;
	}

	/**
	 * @param clientCode the clientCode to set
	 */
	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	/**
	 * @return the period
	 */
	public String getPeriod() {
		return period;
	}

	/**
	 * @param period the period to set
	 */
	public void setPeriod(String period) {
		this.period = period;
	}
	

}
