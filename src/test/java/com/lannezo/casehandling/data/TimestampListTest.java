/*
 * Unit tests for the ordered timestamp collection. It sorts by sequence, then by numeric
 * case-timestamp id, with non-numeric ids placed last. The tests cover queries by type, sequence,
 * set date, parent and id, and keeping unstored entries. They also check that replace and remove
 * keep the id lookup in step with the sorted order, and the check that a timestamp's dependent
 * types have dates.
 */
package com.lannezo.casehandling.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class TimestampListTest {

	/**
	 * All timestamps are built on case "1". A null date means the timestamp is not set, which the
	 * "latest set" queries depend on.
	 */
	static TimestampVO timestamp(String caseTimestampId, String timestampId, int sequence, Date date) {
		TimestampVO ts = new TimestampVO();
		ts.setCaseTimestampId(caseTimestampId);
		ts.setCaseId("1");
		ts.setTimestampId(timestampId);
		ts.setSequence(sequence);
		ts.setTimestampDate(date);
		return ts;
	}

	@Test
	public void queriesFindByTypeSequenceDateAndParent() {
		TimestampVO first = timestamp("10", "VISIT", 0, new Date());
		TimestampVO second = timestamp("11", "VISIT", 1, new Date());
		// This entry has the highest sequence but no date, so the "latest" and "latest set"
		// queries return different entries.
		TimestampVO latest = timestamp("12", "VISIT", 2, null);
		TimestampVO child = timestamp("13", "NOTE", 0, null);
		child.setParentCaseTimestampId("11");
		TimestampList list = new TimestampList(new CaseTimestampComparator());
		// The entries are given out of order, so every query below depends on the list sorting
		// them itself.
		list.setTimestampList(Arrays.asList(latest, child, first, second));

		assertSame(latest, list.getLatestTimestampOfType("VISIT"));
		assertSame(first, list.getFirstTimestampOfType("VISIT"));
		// The sequence 2 entry has no date and is skipped, which leaves sequence 1.
		assertSame(second, list.getLatestSetTimestampOfType("VISIT"));
		assertEquals(3, list.getTimestampsById("VISIT").size());
		assertEquals(Arrays.asList(child), list.getSubTimestamps(second));
		assertSame(child, list.getLatestTimestampOfTypeAndParent("NOTE", "11"));
		// The only NOTE under parent "11" has no date, so there is no set one to return.
		assertNull(list.getLatestSetTimestampOfTypeAndParent("NOTE", "11"));
		assertSame(second, list.getTimestamp("11"));
		assertNull(list.getLatestTimestampOfType("MISSING"));
	}

	@Test
	public void storedTimestampIsPreferredOverUnstoredOfSameSequence() {
		// Both entries have sequence 0. The one with the positive id must win the "latest" query
		// over the one whose id is negative.
		TimestampVO unstored = timestamp("-1", "VISIT", 0, null);
		TimestampVO stored = timestamp("5", "VISIT", 0, null);
		TimestampList list = new TimestampList();
		list.addTimestamp(unstored);
		list.addTimestamp(stored);
		assertSame(stored, list.getLatestTimestampOfType("VISIT"));
	}

	@Test
	public void orderIsSequenceThenNumericIdWithOtherIdsLast() {
		// Expected order: c first on sequence 1, then a before b within sequence 2, because "7" is
		// numeric and "abc" is not.
		TimestampVO a = timestamp("7", "A", 2, null);
		TimestampVO b = timestamp("abc", "B", 2, null);
		TimestampVO c = timestamp("30", "C", 1, null);
		TimestampList list = new TimestampList();
		list.setTimestampList(Arrays.asList(b, a, c));
		List<TimestampData> order = new ArrayList<TimestampData>();
		// The iterator is raw, so each element is cast.
		for (Iterator it = list.iterator(); it.hasNext();)
			order.add((TimestampData)it.next());
		assertEquals(Arrays.asList(c, a, b), order);
	}

	@Test
	public void unstoredTimestampsOfOneSequenceAreKeptAndCopiedIntoAnotherList() {
		TimestampList list = new TimestampList();
		// Both entries are unstored, one with a null id, and both have sequence 0 but different
		// types. Both must be kept, both here and when copied into a list with an explicit
		// comparator.
		list.addTimestamp(timestamp("-1CREATED", "CREATED", 0, null));
		list.addTimestamp(timestamp(null, "RECEIVED", 0, null));
		assertEquals(2, list.size());

		TimestampList copy = new TimestampList(new CaseTimestampComparator());
		copy.setTimestampList(list.getList());
		assertEquals(2, copy.size());
	}

	@Test
	public void replaceResortsAndRemoveDropsFromSetAndMap() {
		TimestampVO a = timestamp("1", "A", 0, null);
		TimestampVO b = timestamp("2", "B", 1, null);
		TimestampList list = new TimestampList();
		list.setTimestampList(Arrays.asList(a, b));

		// Same id "1" but sequence 5, so after the replacement it sorts after b (sequence 1), at
		// index 1.
		TimestampVO newA = timestamp("1", "A", 5, new Date());
		list.replaceTimestamp(newA);
		assertEquals(2, list.size());
		assertSame(newA, list.getTimestamp("1"));
		assertSame(newA, new ArrayList<TimestampData>(list.getList()).get(1));

		// Removal must also drop the id lookup, not just the sorted entry.
		list.removeTimestamp(b);
		assertEquals(1, list.size());
		assertNull(list.getTimestamp("2"));
	}

	@Test
	public void dependentTimestampsMustBeSet() {
		TimestampVO received = timestamp("1", "RECEIVED", 0, null);
		TimestampVO closed = timestamp("2", "CLOSED", 0, null);
		// CLOSED depends on RECEIVED and on ABSENT, a type missing from the list. The check passes
		// once RECEIVED has a date, so a missing dependent type does not block it.
		closed.setDependentTimestamps(new String[]{"RECEIVED", "ABSENT"});
		TimestampList list = new TimestampList();
		list.setTimestampList(Arrays.asList(received, closed));

		assertFalse(list.dependentTimestampsIsSet("CLOSED"));
		received.setTimestampDate(new Date());
		assertTrue(list.dependentTimestampsIsSet("CLOSED"));
		// received declares no dependents, so the check on that object gives true.
		assertTrue(list.dependentTimestampsIsSet(received));
	}
}
