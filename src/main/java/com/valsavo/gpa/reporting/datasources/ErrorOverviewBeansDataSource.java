package com.valsavo.gpa.reporting.datasources;

import com.valsavo.gpa.reporting.beans.ErrorOverviewBean;

import java.util.ArrayList;
import java.util.Collection;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRAbstractBeanDataSourceProvider;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * Report data provider bound to ErrorOverviewBean; the bean class passed to super describes the
 * fields a report can use.
 */
public class ErrorOverviewBeansDataSource extends JRAbstractBeanDataSourceProvider {

    private ArrayList<ErrorOverviewBean> collection = new ArrayList<ErrorOverviewBean>();
    
    public ErrorOverviewBeansDataSource() {
    	super(ErrorOverviewBean.class);
    }
	
	/*
	 * Always returns an empty data source; the stored collection is not used here.
	 */
	public JRDataSource create(JasperReport jasperReport) throws JRException {
		ArrayList<ErrorOverviewBean> list = new ArrayList<ErrorOverviewBean>();
		return new JRBeanCollectionDataSource(list);
	}

	@Override 
	public void dispose(JRDataSource paramJRDataSource) throws JRException {
	}

	/**
	 * Returns the stored list itself, so callers' changes show up here.
	 */
	public Collection<ErrorOverviewBean> getBeanCollection() {
		return collection;
	}

	/**
	 * @param collection the collection to set
	 */
	public void setCollection(ArrayList<ErrorOverviewBean> collection) {
		// Keeps the given list by reference; null is stored as is.
		this.collection = collection;
	}
	
	
}
