/*
 * Feeds ErrorOverviewBean rows from memory to JasperReports: a caller stores a list with
 * setCollection, and each create call wraps the list held at that moment in a new bean collection
 * data source.
 */
package com.valsavo.gpa.reporting.datasources;

import com.valsavo.gpa.reporting.beans.ErrorOverviewBean;

import java.util.ArrayList;
import java.util.Collection;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRAbstractBeanDataSourceProvider;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class ErrorOverviewBeansDataSource extends JRAbstractBeanDataSourceProvider {

    /**
     * Starts empty, so a report created before setCollection is called gets no rows.
     */
    private ArrayList<ErrorOverviewBean> collection = new ArrayList<ErrorOverviewBean>();
    
    public ErrorOverviewBeansDataSource() {
    	super(ErrorOverviewBean.class);
    }
	
	/*
	 * Returns a data source over the stored collection, the one setCollection sets.
	 */
	public JRDataSource create(JasperReport jasperReport) throws JRException {
		return new JRBeanCollectionDataSource(collection);
	}

	@Override 
	public void dispose(JRDataSource paramJRDataSource) throws JRException {
	}

	public Collection<ErrorOverviewBean> getBeanCollection() {
		return collection;
	}

	/**
	 * @param collection the collection to set
	 */
	public void setCollection(ArrayList<ErrorOverviewBean> collection) {
		// Replaces the stored list by reference, so getBeanCollection and later create calls see
		// this same object.
		this.collection = collection;
	}
	
	
}
