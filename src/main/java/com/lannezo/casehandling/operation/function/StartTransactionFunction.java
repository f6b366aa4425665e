/*
 * Marks the point in an operation sequence where a new transaction starts. Its process method does
 * nothing, and its only change from BaseCaseFunction is that isStartTxOperation answers true.
 */
package com.lannezo.casehandling.operation.function;

import com.lannezo.casehandling.data.SimpleCaseData;
import com.lannezo.casehandling.data.TimestampData;
import com.lannezo.casehandling.handler.CaseServiceHandler;
import com.lannezo.casehandling.operation.CaseOperationInfo;
import com.lannezo.exception.ApplicationException;

/**
 * Helper class for denoting a new transaction should start.
 * 
 */
public class StartTransactionFunction extends BaseCaseFunction implements CaseFunction {
	
	public StartTransactionFunction(){
	}
	public StartTransactionFunction(CaseServiceHandler caseServiceHandler,CaseOperationInfo caseOperationInfo){
		super(caseServiceHandler, caseOperationInfo);
	}


	/**
	 * Leaves the case and the timestamp untouched; the flag below is its whole effect.
	 */
	public void process(SimpleCaseData yunCaseData, TimestampData initiatedByTimestamp) throws ApplicationException {
		// Marker operation only; nothing to process
	}
	
	public boolean isStartTxOperation() {
		return true;
	}
	
	
}
