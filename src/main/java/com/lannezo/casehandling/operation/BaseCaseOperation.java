/*
 * Implements CaseOperation by passing descriptive queries (names, descriptions, implementation,
 * validation and error-handler flags) on to a CaseOperationInfo. It keeps the handler, a run flag
 * and a recorded throwable as plain mutable state. Both transaction-marker queries answer false
 * here, and getParameter parses the info's colon-separated parameter string.
 */
package com.lannezo.casehandling.operation;

import com.lannezo.casehandling.handler.CaseServiceHandler;

import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Base class for a case operation.
 *  
 */
public class BaseCaseOperation implements CaseOperation {

	protected CaseOperationInfo coInfo;
	protected CaseServiceHandler caseServiceHandler;
	protected boolean alreadyRun = false;
	protected Throwable throwable;

	/**
	 * Leaves coInfo and caseServiceHandler null, so the setters must run before the delegating
	 * getters, which read coInfo with no null check.
	 */
	public BaseCaseOperation() {
	}

	public BaseCaseOperation(CaseServiceHandler caseServiceHandler, CaseOperationInfo caseOperationInfo) { 
		this.caseServiceHandler = caseServiceHandler;
		this.coInfo = caseOperationInfo;
	}

	public void setCaseOperationInfo(CaseOperationInfo coInfo) {
		this.coInfo = coInfo;
	}


	public CaseOperationInfo getCaseOperationInfo() {
		return coInfo;
	}

	public void setCaseServiceHandler(CaseServiceHandler caseServiceHandler) {
		this.caseServiceHandler = caseServiceHandler;
	}
	
	
	

	/**
	 * Looks up the entry for the exact Locale and returns null when that locale has none.
	 */
	public String getLocalizedDescription(Locale locale) {
		return (String) coInfo.getLocalizedDescriptions().get(locale);
	}

	
	public String getLocalizedErrorMessage(String errorCode, Locale locale) {
		return (String) coInfo.getLocalizedErrorMessages().get(locale);
	}

	
	
	public String getImplementation() {
		return coInfo.getImplementation();
	}
	
	
	public String getLocalizedName(Locale locale) {
		return (String) coInfo.getLocalizedNames().get(locale);
	}


	public boolean isValidation() {
		return coInfo.isValidation();
	}

	/**
	 * @return Returns the alreadyRun.
	 */
	public boolean isAlreadyRun() {
		return alreadyRun;
	}
	/**
	 * @param alreadyRun The alreadyRun to set.
	 */
	public void setAlreadyRun(boolean alreadyRun) {
		this.alreadyRun = alreadyRun;
	}

	public boolean isErrorHandler() {
		return coInfo.isErrorHandler();
	}

	public Throwable getThrowable() {
		return throwable;
	}
	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}

	/**
	 * The marker subclasses override these two methods to return true; ordinary operations mark no
	 * transaction boundary.
	 */
	public boolean isStartTxOperation() {
		return false;
	}

	public boolean isEndTxOperation() {
		return false;
	}
	
	/**
	 * Method for searching for the data given the key. 
	 * The data are stored as key=value[:key2=value2]. 
	 * Example of data : key1=value1:key2=value2
	 */
	public String getParameter(String key) {
		if(coInfo!=null && coInfo.getParameters()!=null) {
			StringTokenizer st = new StringTokenizer(coInfo.getParameters(),":");
			while(st.hasMoreElements()) {
				String s = (String) st.nextElement();
				// Matching on key plus '=' keeps key 'a' from matching token 'ab=1'. For
				// 'mode=fast:limit=5', key 'limit' yields '5'. StringTokenizer skips the empty
				// tokens that '::' would produce.
				if(s.startsWith(key + "=")) {
					return s.substring(key.length()+1);
				}
			}
			return null;
		} else {
			return null;
		}
		
		
	}
	public String getParameter(int index) {
		if(coInfo!=null && coInfo.getParameters()!=null) {
			StringTokenizer st = new StringTokenizer(coInfo.getParameters(),":");
			// The position counts every token, key=value ones included. For 'x:mode=fast:y', index
			// 2 gives 'y', while index 1 gives null because that token holds '='.
			int count = -1;
			while(st.hasMoreElements()) {
				count++;
				String s = (String) st.nextElement();
				if(count == index && s.indexOf("=") == -1) {
					return s;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	
}
