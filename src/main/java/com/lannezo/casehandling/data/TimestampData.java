/*
 * Describes one timestamp entry on a case: its own case timestamp id, owning case and type id, a
 * sequence, the date and signature once set, and flags for hiding, enabling and clearing. It also
 * holds dependent and prohibited timestamp types, document info, grouping, a parent entry and a
 * sort order.
 */
package com.lannezo.casehandling.data;

import java.util.Date;
import java.util.List;

/**
 *
 * TimestampData is the interface for a case timestamp.
 *
 */
public interface TimestampData {

    /**
     * CaseTimestampComparator parses this as an integer, treating null or non-numeric values as
     * 999, and TimestampList keys its map by it.
     */
    public String getCaseTimestampId();
	public String getCaseId();
	public void setCaseId(String caseId);

	public String getTimestampId();
	public void setTimestampId(String timestampId);

	/**
	 * CaseTimestampComparator orders by this first; TimestampList treats the highest sequence of a
	 * type as latest and the lowest as first.
	 */
	public int getSequence();
	public void setSequence(int sequence);

	public void setCaseTimestampId(String caseTimestampId);


	public void setTimestampDate(Date timestampDate);
	/**
	 * A null date is how TimestampList and CaseVO tell an unset timestamp from a set one.
	 */
	public Date getTimestampDate();

	public void setTimestampSignature(String timestampSignature);
	public String getTimestampSignature();

	public boolean isHidden();
	public void setHidden(boolean hidden);

	public boolean isEnabledBusinessLogic();
	public void setEnabledBusinessLogic(boolean enabledBusinessLogic);

	public boolean isEnabledGUI();
	public void setEnabledGUI(boolean enabledGUI);

	public boolean isEnabledSignatureChange();
	public void setEnabledSignatureChange(boolean enabledSignatureChange);

	public boolean isEnabledClearTimestamp();
	public void setEnabledClearTimestamp(boolean enabledClearTimestamp);

	public boolean isCleared();
	public void setCleared(boolean cleared);

	/**
	 * TimestampList.dependentTimestampsIsSet fails if the first timestamp of any listed type
	 * exists with a null date; types absent from the case pass.
	 */
	public String[] getDependentTimestamps();
	public void setDependentTimestamps(String[] dependentTimestamps);

	public String getDependentTimestampIds();
	public String getDependentTimestampNames();

	public List getDocumentInfoList();

	public void setIgnoreOperations(boolean ignoreOperations);
	public void setDocumentInfoList(List documentInfoList);

	public String getHeader();
	public void setHeader(String header);

	public String getGroupId();
	public void setGroupId(String groupId);

	public String getGroupName();
	public void setGroupName(String groupName);

	public String getParentCaseTimestampId();
	public void setParentCaseTimestampId(String parentCaseTimestampId);

	public boolean ignoreOperations();

	public String getComment();
	public void setComment(String comment);

	public void setSortOrder(int sortOrder);
	public int getSortOrder();
	public boolean isRunOperationsInNewtransation();
	public void setRunOperationsInNewtransation(boolean runOperationsInNewtransation);
	public String[] getProhibitedDependentTimestamps();
	public void setProhibitedDependentTimestamps(String[] prohibitedDependentTimestamps);

	public boolean baseDataEquals(TimestampData other);


	public boolean updateTimestampInNewTransaction();
	public void setUpdateTimestampInNewTransaction(boolean updateTimestampInNewTransaction);
	public boolean isStoredInDB();
}
