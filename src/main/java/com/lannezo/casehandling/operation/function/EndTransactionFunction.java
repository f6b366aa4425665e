/*
 * Marks the point in an operation sequence where a transaction ends. Its process method does
 * nothing, and its only change from BaseCaseFunction is that isEndTxOperation answers true.
 */
package com.lannezo.casehandling.operation.function;

import com.lannezo.casehandling.data.SimpleCaseData;
import com.lannezo.casehandling.data.TimestampData;
import com.lannezo.casehandling.handler.CaseServiceHandler;
import com.lannezo.casehandling.operation.CaseOperationInfo;
import com.lannezo.exception.ApplicationException;

/**
 * Helper class for denoting that a transaction should end. 
 * 
 */
public class EndTransactionFunction extends BaseCaseFunction implements CaseFunction {
	
	public EndTransactionFunction(){
	}
	public EndTransactionFunction(CaseServiceHandler caseServiceHandler,CaseOperationInfo caseOperationInfo){
		super(caseServiceHandler, caseOperationInfo);
	}


	/**
	 * Empty, so running it never touches the case or the timestamp; its whole effect is the flag
	 * below.
	 */
	public void process(SimpleCaseData yunCaseData, TimestampData initiatedByTimestamp) throws ApplicationException {
		// Marker operation only; nothing to process
	}
	
	public boolean isEndTxOperation() {
		return true;
	}
	
}
