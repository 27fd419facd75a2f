/*
 * Parses and formats the jobs' date texts strictly, turning bad input into new Date(0) or false
 * instead of an exception, and steps a period back by one month.
 */
package com.valsavo.gpa.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Date rules of the jobs: in-house dates are yyyyMMdd text, CSV dates dd-MM-yyyy, periods yyyyMM.
 */
public class DateUtils {

	private static final String INHOUSE = "yyyyMMdd";
	private static final String CSV = "dd-MM-yyyy";
	private static final DateTimeFormatter PERIOD = DateTimeFormatter.ofPattern("yyyyMM");

	/**
	 * @return the in-house date, new Date(0) when the text does not parse
	 */
	public Date getDate(String text) {
		Date date = parse(text, INHOUSE);
		// Bad text is not reported: callers just see the epoch, so isThisDateValid must be checked
		// first wherever the difference matters.
		return date == null ? new Date(0) : date;
	}

	/**
	 * @return the CSV date, new Date(0) when the text does not parse
	 */
	public Date getDateCsv(String text) {
		Date date = parse(text, CSV);
		return date == null ? new Date(0) : date;
	}

	/**
	 * @return true when the text is a real date in the given format (no lenient roll-over)
	 */
	public boolean isThisDateValid(String text, String format) {
		return parse(text, format) != null;
	}

	/**
	 * dd-MM-yyyy to yyyyMMdd; empty text stays empty.
	 */
	public String convertCsvDateToInhouse(String text) {
		// Null or blank input returns "" without parsing. For example, "05-03-2024" gives
		// "20240305", while unparsable text gives new Date(0) formatted in the default time zone.
		if (text == null || text.trim().equals("")) {
			return "";
		}
		return new SimpleDateFormat(INHOUSE).format(getDateCsv(text));
	}

	/**
	 * @param period yyyyMM
	 * @return the month before, 202401 gives 202312
	 */
	public String calculatePreviousPeriod(String period) {
		// YearMonth carries the year, so 202401 gives 202312; text that is not yyyyMM throws
		// DateTimeParseException.
		return YearMonth.parse(period, PERIOD).minusMonths(1).format(PERIOD);
	}

	private Date parse(String text, String format) {
		if (text == null) {
			return null;
		}
		// SimpleDateFormat is not thread-safe, and the timers run jobs on separate threads, so
		// each call builds its own instance.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Strict mode rejects out-of-range fields such as 31-02-2024 instead of rolling them into
		// March.
		sdf.setLenient(false);
		try {
			// Leading and trailing spaces are removed before parsing, so " 20240315 " is accepted.
			return sdf.parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
