/*
 * Starts four timers, one per job, each calling Process() at once and then again a fixed delay
 * after its previous run ends. Timer threads are not daemons, so they keep the JVM running after
 * main returns. The only thing the jobs share here is the interval, which is read once.
 */
package com.valsavo.gpa;

import com.valsavo.gpa.jobs.CompanyProcessor;
import com.valsavo.gpa.jobs.DomprocProcessor;
import com.valsavo.gpa.jobs.InboundProcessor;
import com.valsavo.gpa.jobs.TransitProcessor;
import com.valsavo.gpa.utils.Processors;
import com.valsavo.gpa.utils.Resources;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts the back end: each processor runs on its own timer, at once and then every
 * processors.interval seconds. The timer's thread name is the interface name of its error rows.
 */
public class Main {

	private static final Logger log = Logger.getLogger(Main.class.getName());

	public static void main(String[] args) {
		// The setting is in seconds and Timer expects milliseconds, so 300 becomes 300000.
		long interval = Long.parseLong(Resources.getSetting("processors.interval").trim()) * 1000;
		schedule("Inbound", new InboundProcessor(), interval);
		schedule("Transit", new TransitProcessor(), interval);
		schedule("Domproc", new DomprocProcessor(), interval);
		schedule("Company", new CompanyProcessor(), interval);
	}

	private static void schedule(final String name, final Processors processor, long interval) {
		new Timer(name).schedule(new TimerTask() {
			@Override
			public void run() {
				// An exception that escapes a TimerTask ends that Timer's thread and cancels all
				// its later runs, so a failure is only logged here and the next run still happens.
				try {
					processor.Process();
				} catch (RuntimeException e) {
					log.log(Level.SEVERE, name + " run failed", e);
				}
			}
		}, 0, interval);
	}
}
