/*
 * Reads and sets three flags for case documents, the timestamp list and caching, plus setGetAll
 * and setGetNone, which each implementation defines.
 */
package com.lannezo.casehandling.data;

public interface GetCaseFilter{

	public boolean doGetCaseDocuments();
	public void setGetCaseDocuments(boolean getCaseDocuments);
	public boolean doGetTimestampList();
	public void setGetTimestampList(boolean getTimestampList);
	public boolean allowCache();
	public void setAllowCache(boolean allowCache);

	public void setGetAll();
	public void setGetNone();

}
