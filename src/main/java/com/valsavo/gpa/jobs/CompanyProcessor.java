/*
 * Runs as a processor job whose Process step does nothing except log that it has started.
 */
package com.valsavo.gpa.jobs;

import com.valsavo.gpa.utils.Processors;

public class CompanyProcessor extends Processors {

	@Override
	public void Process() {
		log.info(" ==> Entering Company processor. <==");
	}
}
