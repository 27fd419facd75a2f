/*
 * Serializable class with no instance fields and no behaviour beyond a no-argument constructor.
 */
package com.valsavo.gpa.utils;

import java.io.Serializable;

public class Details implements Serializable {
	private static final long serialVersionUID = 1L;

	public Details() {
		super();
	}

}
