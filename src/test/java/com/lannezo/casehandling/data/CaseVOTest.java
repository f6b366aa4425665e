/*
 * Unit tests for the case value object. Change tracking starts with trackChangedFields: after
 * that, each setter call is recorded by field name with its new value, and a second call starts
 * over from an empty map. setBaseCaseData gives a case the same field values as another case.
 */
package com.lannezo.casehandling.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class CaseVOTest {

	@Test
	public void changesAreTrackedFromTrackChangedFields() {
		CaseVO caseData = new CaseVO();
		caseData.setCaseName("before");
		assertFalse(caseData.trackingEnabled());
		assertFalse(caseData.hasChanged());

		caseData.trackChangedFields();
		caseData.setCaseName("after");
		caseData.setStatus("NEW");
		// Setting a field to null still counts as a change, so its key is recorded with a null
		// value.
		caseData.setiNetwork(null);

		assertTrue(caseData.hasChanged());
		// setStatus stores its value as the status id, which is why getStatusId returns "NEW".
		assertEquals("NEW", caseData.getStatusId());
		// The three setters after trackChangedFields give three entries, and the earlier "before"
		// name is not among them.
		assertEquals(3, caseData.getChangedFields().size());
		assertEquals("after", caseData.getChangedFields().get("caseName"));
		assertTrue(caseData.getChangedFields().containsKey("iNetwork"));

		caseData.trackChangedFields();
		assertEquals(Collections.emptyMap(), caseData.getChangedFields());
	}

	@Test
	public void setBaseCaseDataCopiesTheFields() {
		CaseVO stored = new CaseVO();
		stored.setCaseId("4");
		stored.setCaseTypeId("1");
		stored.setcCustomerId("c9");
		CaseVO caseData = new CaseVO();
		caseData.setBaseCaseData(stored);
		assertEquals(stored.getFieldValues(), caseData.getFieldValues());
		// The type was set as the string "1" and is matched here by the int 1.
		assertTrue(caseData.isCaseType(1));
	}
}
