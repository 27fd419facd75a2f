/*
 * Carries one line of the stock overview as plain properties and orders lines so that a sorted
 * list groups them by client, article and currency. Quantity is an int, value and weight are
 * doubles, and every other property is text. Only compareTo holds logic; everything else is a
 * getter or setter.
 */
package com.valsavo.gpa.reporting.beans;

/**
 * One row of the stock overview report: a begin stock (type AA, empty date) or a movement. The
 * natural order is client, article, currency, then dateK13, so a begin stock leads its group.
 */
public class StockOverviewBean implements Comparable<StockOverviewBean> {

	private String feedingSystem;
	private String client;
	private String period;
	private String article;
	private String description;
	private String currency;
	private String tariff;
	private String unit;
	private String job;
	private String dateK13;
	private String type;
	private String direction;
	private int quantity;
	private double value;
	private double weight;

	@Override
	public int compareTo(StockOverviewBean other) {
		// Each later key is compared only while the earlier ones tie. String.compareTo is
		// case-sensitive and lexicographic, and all four fields must be non-null or a
		// NullPointerException is thrown.
		int order = client.compareTo(other.client);
		if (order == 0) {
			order = article.compareTo(other.article);
		}
		if (order == 0) {
			order = currency.compareTo(other.currency);
		}
		if (order == 0) {
			// An empty dateK13 sorts before any other text, so the begin stock comes first. Dates
			// compare as text, which matches date order only when they share one fixed-width form
			// such as yyyyMMdd.
			order = dateK13.compareTo(other.dateK13);
		}
		// Two lines with equal client, article, currency and date compare as 0, so a TreeSet or
		// TreeMap keeps only one of them. Collections.sort is stable and keeps both in their
		// earlier order.
		return order;
	}

	public String getFeedingSystem() {
		return feedingSystem;
	}

	public void setFeedingSystem(String feedingSystem) {
		this.feedingSystem = feedingSystem;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getTariff() {
		return tariff;
	}

	public void setTariff(String tariff) {
		this.tariff = tariff;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getDateK13() {
		return dateK13;
	}

	public void setDateK13(String dateK13) {
		this.dateK13 = dateK13;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}
}
