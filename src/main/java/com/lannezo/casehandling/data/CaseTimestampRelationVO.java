/*
 * Holds one case_timestamp_relation row: two case ids, a relation type id and the id the storage
 * generates when the relation is created.
 */
package com.lannezo.casehandling.data;

import java.io.Serializable;

/**
 * A relation between two cases.
 */
public class CaseTimestampRelationVO implements CaseTimestampRelationData, Serializable {

	/**
	 * Null until createCaseTimestampRelation stores the three other values and sets the generated
	 * key here on the same object.
	 */
	private String caseTimestampRelationId;
	private String caseId1;
	private String caseId2;
	private String caseRelationTypeId;

	public String getCaseTimestampRelationId() {
		return caseTimestampRelationId;
	}

	public void setCaseTimestampRelationId(String caseTimestampRelationId) {
		this.caseTimestampRelationId = caseTimestampRelationId;
	}

	public String getCaseId1() {
		return caseId1;
	}

	public void setCaseId1(String caseId1) {
		this.caseId1 = caseId1;
	}

	public String getCaseId2() {
		return caseId2;
	}

	public void setCaseId2(String caseId2) {
		this.caseId2 = caseId2;
	}

	public String getCaseRelationTypeId() {
		return caseRelationTypeId;
	}

	public void setCaseRelationTypeId(String caseRelationTypeId) {
		this.caseRelationTypeId = caseRelationTypeId;
	}
}
