package com.lannezo.casehandling.operation.function;

import com.lannezo.casehandling.data.SimpleCaseData;

/**
 * This interface defines a case function plugin. A case function plugin is a function run when the user have executed the related timestamp.
 *  
 */
public interface SimpleFunctionInterface<T extends SimpleCaseData> {

	public String getGeneralDescriptionText();
	public String getParameterDescriptionText();
	
	/**
	 * Called from SimpleBaseCaseFunction.process after initiatedByTimestamp and processingCaseData
	 * are set.
	 */
	public void process(T yunCaseData);

	
}
