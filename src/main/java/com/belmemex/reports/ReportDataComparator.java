package com.belmemex.reports;

import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * This class compares two report data objects.
 */
public class ReportDataComparator implements Comparator {

	public static final String SORT_DIRECTION_ASC = "ASC";
	public static final String SORT_DIRECTION_DESC = "DESC";

	String[] fields;
	String direction;

	/**
	 * Constructor
	 * @param fields
	 * @param direction ASC or DESC
	 */
	public ReportDataComparator(String[] fields, String direction) {
		this.fields = fields;
		this.direction = direction;
	}

	/**
	 * Fields are compared in the given order, and the first unequal field decides; in ASC order
	 * nulls sort before any value.
	 */
	public int compare(Object o1, Object o2) {

		IReportDataRow r1 = (IReportDataRow) o1;
		IReportDataRow r2 = (IReportDataRow) o2;
		int result = 0;

		// compare fields one by one
		for (int i = 0; i < fields.length; i++) {
			Object v1 = r1.getValue(fields[i]);
			Object v2 = r2.getValue(fields[i]);

			// verify null values
			result = nullCompare(v1, v2);

			// compare, is not null values
			if (result == -2) {
				// Calls compareTo reflectively with the second value's runtime class; any failure,
				// such as mixed types, counts as equal.
				try {
					// use introspection to compare
					Method compareTo = v1.getClass().getMethod("compareTo",
							new Class[] { v2.getClass() });
					Integer value = (Integer) compareTo.invoke(v1,
							new Object[] { v2 });
					result = value.intValue();
				} catch (Exception e) {
					// not comparable, values are treated as equal
					result = 0;
				}
			}

			// Any direction other than DESC, including null, sorts ascending.
			if (SORT_DIRECTION_DESC.equals(direction))
				result = -result;

			// result was obtain, leave loop
			if (result != 0) {
				break;
			}
		}
		return result;
	}

	private int nullCompare(Object o1, Object o2) {
		if (o1 == null) {
			if (o2 == null)
				return 0;
			else
				return -1;
		} else {
			if (o2 == null) {
				return 1;
			}
		}
		// -2 means both values are present and must be compared directly.
		return -2;
	}
}
