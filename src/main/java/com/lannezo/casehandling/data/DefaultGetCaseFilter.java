package com.lannezo.casehandling.data;

/**
 * The filter a case is read by: reads all parts unless told otherwise.
 */
public class DefaultGetCaseFilter extends BaseGetCaseFilter {

	public void setGetAll() {
		getCaseDocuments = true;
		getTimestampList = true;
	}

	public void setGetNone() {
		getCaseDocuments = false;
		getTimestampList = false;
	}
}
