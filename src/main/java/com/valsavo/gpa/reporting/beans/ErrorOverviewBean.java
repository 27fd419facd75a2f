/*
 * Holds the five values of one FEMERR error as plain String properties with getters and setters,
 * for a report to read. It has no logic and never touches the database; each property stays null
 * until it is set.
 */
package com.valsavo.gpa.reporting.beans;

/**
 * One FEMERR row, as the error overview report shows it.
 */
public class ErrorOverviewBean {

	private String interfaceName;
	private String client;
	private String shipmentNumber;
	private String errorType;
	private String errorText;

	public String getInterfaceName() {
		return interfaceName;
	}

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getShipmentNumber() {
		return shipmentNumber;
	}

	public void setShipmentNumber(String shipmentNumber) {
		this.shipmentNumber = shipmentNumber;
	}

	public String getErrorType() {
		return errorType;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}
}
