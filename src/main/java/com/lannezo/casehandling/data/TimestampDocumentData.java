package com.lannezo.casehandling.data;

/**
 *
 * TimestampDocumentData is the interface for a timestampdocument.
 *
 */
public interface TimestampDocumentData extends DocumentData{

	/**
	 * Holds the current case timestamp id and a new one. Each has its own setter.
	 */
	public String getCaseTimestampId();
	public String getNewCaseTimestampId();

	public void setCaseTimestampId(String caseTimestampId);
	public void setNewCaseTimestampId(String caseTimestampId);
}
