package com.lannezo.casehandling.operation.function;

import com.lannezo.casehandling.handler.CaseServiceHandler;
import com.lannezo.casehandling.operation.BaseCaseOperation;
import com.lannezo.casehandling.operation.CaseOperationInfo;

/**
 * Base class for a case function. A case function is a javaplugin which runs on the specified timestamp.
 *  
 */
public abstract class BaseCaseFunction extends BaseCaseOperation implements CaseFunction {

	public BaseCaseFunction() {
	}

	public BaseCaseFunction(CaseServiceHandler caseServiceHandler, CaseOperationInfo caseOperationInfo) { 
		this.caseServiceHandler = caseServiceHandler;
		this.coInfo = caseOperationInfo;
	}

	/**
	 * With no operation info the function fails on error, matching CaseOperationInfo's default of
	 * true.
	 */
	public boolean doFailOnError() {
		if(coInfo == null) {
			return true;
		} 
		return coInfo.doFailOnError();
	}
}
