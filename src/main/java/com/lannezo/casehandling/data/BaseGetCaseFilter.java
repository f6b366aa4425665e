/*
 * Holds three flags for GetCaseFilter, all true by default, with a getter and setter for each.
 * setGetAll and setGetNone are declared by the interface but not implemented here, so the class is
 * abstract and subclasses must supply them.
 */
package com.lannezo.casehandling.data;

import java.io.Serializable;

public abstract class BaseGetCaseFilter implements GetCaseFilter, Serializable{

	protected boolean getCaseDocuments = true;
	protected boolean getTimestampList = true;
	protected boolean allowCache = true;

	public boolean doGetCaseDocuments() {
		return getCaseDocuments;
	}

	public void setGetCaseDocuments(boolean getCaseDocuments) {
		this.getCaseDocuments = getCaseDocuments;
	}

	public boolean doGetTimestampList() {
		return getTimestampList;
	}

	public void setGetTimestampList(boolean getTimestampList) {
		this.getTimestampList = getTimestampList;
	}

	public boolean allowCache() {
		return allowCache;
	}

	public void setAllowCache(boolean allowCache) {
		this.allowCache = allowCache;
	}
}
