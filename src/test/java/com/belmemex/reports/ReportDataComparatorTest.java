/*
 * Checks that ReportDataComparator orders report rows by a list of field names in either
 * direction. Each row has two fields, and the sorted list is flattened into one string so that a
 * whole order is compared in a single assertion.
 */
package com.belmemex.reports;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ReportDataComparatorTest {

	/**
	 * Builds a row holding only the two fields the comparator in sorted keys on; a null first name
	 * is stored as given so that null ordering can be checked.
	 */
	static IReportDataRow row(String lastName, String firstName) {
		IReportDataRow row = new ReportDataRow();
		row.setValue("lastName", lastName);
		row.setValue("firstName", firstName);
		return row;
	}

	/**
	 * Sorts the list in place, so a later call starts from the previous call's order, then joins
	 * each row as "last first;", where a null value prints as "null" through StringBuffer.append.
	 */
	static String sorted(List rows, String direction) {
		Collections.sort(rows, new ReportDataComparator(new String[] { "lastName", "firstName" }, direction));
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < rows.size(); i++) {
			IReportDataRow row = (IReportDataRow) rows.get(i);
			s.append(row.getValue("lastName")).append(' ').append(row.getValue("firstName")).append(';');
		}
		return s.toString();
	}

	/** The first unequal field decides; nulls come first ascending and last descending. */
	@Test
	public void sortsByFieldsAscendingAndDescending() {
		List rows = new ArrayList();
		rows.add(row("Smith", "Anna"));
		rows.add(row("Brown", "Zoe"));
		rows.add(row("Smith", null));
		rows.add(row("Adams", "Bob"));
		// Ascending: the two Smith rows tie on last name, so first name decides and the null first
		// name sorts before Anna.
		assertEquals("Adams Bob;Brown Zoe;Smith null;Smith Anna;", sorted(rows, ReportDataComparator.SORT_DIRECTION_ASC));
		// Descending reverses both keys: Smith before Brown before Adams, and within Smith, Anna
		// before the null.
		assertEquals("Smith Anna;Smith null;Brown Zoe;Adams Bob;", sorted(rows, ReportDataComparator.SORT_DIRECTION_DESC));
	}
}
