package com.lannezo.casehandling.operation.function;

import com.lannezo.casehandling.data.SimpleCaseData;
import com.lannezo.casehandling.data.TimestampData;
import com.lannezo.casehandling.operation.CaseOperation;
import com.lannezo.exception.ApplicationException;

/**
 * This interface defines a case function plugin. A case function plugin is a function run when the user have executed the related timestamp.
 *  
 */
public interface CaseFunction extends CaseOperation {
	
	/**
	 * Called with the case and the timestamp that triggered the function. The transaction marker
	 * functions do nothing here.
	 */
	public void process(SimpleCaseData yunCaseData, TimestampData initiatedByTimestamp) throws ApplicationException;
	
	public boolean doFailOnError();
	
}
