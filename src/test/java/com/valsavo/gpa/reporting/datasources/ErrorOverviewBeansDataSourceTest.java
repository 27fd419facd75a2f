/*
 * Checks that ErrorOverviewBeansDataSource, used as a JasperReports data source provider, exposes
 * the ErrorOverviewBean properties as report fields and then serves the beans given to
 * setCollection. The fields from getFields are indexed by name, so the same JRField objects can
 * later be passed to getFieldValue on the data source that create returns.
 */
package com.valsavo.gpa.reporting.datasources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valsavo.gpa.reporting.beans.ErrorOverviewBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.junit.Test;

public class ErrorOverviewBeansDataSourceTest {

	private ErrorOverviewBean bean(String shipment, String text) {
		ErrorOverviewBean bean = new ErrorOverviewBean();
		bean.setShipmentNumber(shipment);
		bean.setErrorText(text);
		return bean;
	}

	@Test
	public void reportGetsTheBeanFieldsAndTheStoredRows() throws JRException {
		ErrorOverviewBeansDataSource provider = new ErrorOverviewBeansDataSource();
		Map<String, JRField> fields = new TreeMap<String, JRField>();
		for (JRField field : provider.getFields(null)) {
			fields.put(field.getName(), field);
		}
		assertTrue(fields.keySet().containsAll(
				Arrays.asList("interfaceName", "client", "shipmentNumber", "errorType", "errorText")));

		// The beans must be set before create is called, because the data source iterates over
		// this collection.
		provider.setCollection(new ArrayList<ErrorOverviewBean>(Arrays.asList(bean("S1", "one"), bean("S2", "two"))));
		JRDataSource data = provider.create(null);

		// Rows come back in list order, and next returns false once the last bean has been read.
		assertTrue(data.next());
		assertEquals("S1", data.getFieldValue(fields.get("shipmentNumber")));
		assertTrue(data.next());
		assertEquals("two", data.getFieldValue(fields.get("errorText")));
		assertFalse(data.next());
		provider.dispose(data);
	}
}
