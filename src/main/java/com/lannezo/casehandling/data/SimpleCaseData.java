/*
 * Defines what every case offers: its id and type, a status, copying base data from another case,
 * opt-in change tracking, related cases looked up by case id, the filter it was read by and an
 * external user.
 */
package com.lannezo.casehandling.data;

import java.util.Map;

/**
*
* SimpleCaseData is the interface for a basic case.
*
*/
public interface SimpleCaseData {

	public void setBaseCaseData(SimpleCaseData baseCaseData);

	public void setStatus(String status);
	public String getStatus();

	public String getCaseId();
	public String getCaseTypeId();
	public void setCaseId(String caseId);

	public boolean hasChanged();

	public Map getChangedFields();
	/**
	 * In CaseVO this sets the baseline that hasChanged and getChangedFields compare against;
	 * without a call, they report no changes.
	 */
	public void trackChangedFields();
	public boolean trackingEnabled();

	public SimpleCaseData getRelatedCase(String caseId);
    public void addRelatedCase(SimpleCaseData theCase);
    public void clearRelatedCases();

    public boolean isCaseType(int caseTypeId);

    public void _setReadByFilter(GetCaseFilter filter);
    public GetCaseFilter _getReadByFilter();

    public void setExternalUser(String externalUser);
	public String getExternalUser();

}
