/*
 * Defines the contract a case operation plugin meets: descriptive text and flags, injection of its
 * CaseOperationInfo and CaseServiceHandler, whether it opens or closes a transaction, and per-run
 * state for whether it already ran and what it threw.
 */
package com.lannezo.casehandling.operation;

import com.lannezo.casehandling.handler.CaseServiceHandler;

import java.util.Locale;

/**
 * Interface for a case operation.
 *  
 */
public interface CaseOperation {

	public String getLocalizedDescription(Locale locale);

	public String getLocalizedErrorMessage(String errorCode, Locale locale);

	public String getImplementation();
	
	public String getLocalizedName(Locale locale);

	public boolean isValidation();

	public void setCaseOperationInfo(CaseOperationInfo coInfo);

	public CaseOperationInfo getCaseOperationInfo();

	public void setCaseServiceHandler(CaseServiceHandler caseServiceHandler);

	public boolean isStartTxOperation();

	public boolean isEndTxOperation();

	public boolean isAlreadyRun();
	public void setAlreadyRun(boolean alreadyRun);
	
	public boolean isErrorHandler();
	public Throwable getThrowable();
	public void setThrowable(Throwable throwable);
	
}
