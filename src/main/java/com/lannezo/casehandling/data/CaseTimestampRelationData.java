package com.lannezo.casehandling.data;

/**
*
* CaseTimestampRelationData is the interface for a case timestamp relation.
*
*/
public interface CaseTimestampRelationData {

	/**
	 * Links two cases by id. The relation type can be read but has no setter here.
	 */
	public String getCaseTimestampRelationId();
	public void setCaseTimestampRelationId(String caseTimestampRelationId);
	public String getCaseId1();
	public void setCaseId1(String caseId1);
	public String getCaseId2();
	public void setCaseId2(String caseId2);
	public String getCaseRelationTypeId();

}
