package com.lannezo.casehandling.operation;

import java.io.Serializable;
import java.util.HashMap;

/**
 * holds the information regarding case operations. 
 *  
 */
public class CaseOperationInfo implements Cloneable, Serializable {

	protected String caseOperationId;
	protected String caseTypeId;
	/**
	 * Raw maps keyed by Locale. BaseCaseOperation casts looked-up values to String, so other value
	 * types fail at lookup. Serializing also needs the map contents to be serializable.
	 */
	protected HashMap localizedDescriptions;
	protected HashMap localizedErrorMessages;
	protected String implementation;
	protected HashMap localizedNames;
	/**
	 * runOrder and subRunOrder are only stored here; both start at 0.
	 */
	protected int runOrder;
	protected int subRunOrder = 0;
	/**
	 * Colon-separated tokens, either key=value or positional without '=', parsed by getParameter
	 * in the operation classes.
	 */
	protected String parameters;
	protected String runOnEvent;
	protected boolean validation;
	/**
	 * Defaults to true, so an operation fails on error unless configured otherwise.
	 */
	protected boolean failOnError = true;
	protected boolean errorHandler = false;
	
	public CaseOperationInfo() {
	}
	
	/**
	 * Info carrying parameters only; every other field keeps its default.
	 */
	public CaseOperationInfo(String parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * @return Returns the caseOperationId.
	 */
	public String getCaseOperationId() {
		return caseOperationId;
	}
	/**
	 * @param caseOperationId The caseOperationId to set.
	 */
	public void setCaseOperationId(String caseOperationId) {
		this.caseOperationId = caseOperationId;
	}
	/**
	 * @return Returns the caseTypeId.
	 */
	public String getCaseTypeId() {
		return caseTypeId;
	}
	/**
	 * @param caseTypeId The caseTypeId to set.
	 */
	public void setCaseTypeId(String caseTypeId) {
		this.caseTypeId = caseTypeId;
	}
	/**
	 * @return Returns the localizedDescriptions.
	 */
	public HashMap getLocalizedDescriptions() {
		return localizedDescriptions;
	}
	/**
	 * @param localizedDescriptions The localizedDescriptions to set.
	 */
	public void setLocalizedDescriptions(HashMap localizedDescriptions) {
		this.localizedDescriptions = localizedDescriptions;
	}
	/**
	 * @return Returns the localizedErrorMessages.
	 */
	public HashMap getLocalizedErrorMessages() {
		return localizedErrorMessages;
	}
	/**
	 * @param localizedErrorMessages The localizedErrorMessages to set.
	 */
	public void setLocalizedErrorMessages(HashMap localizedErrorMessages) {
		this.localizedErrorMessages = localizedErrorMessages;
	}
	/**
	 * @return Returns the implementation.
	 */
	public String getImplementation() {
		return implementation;
	}
	/**
	 * @param functionality The implementation to set.
	 */
	public void setImplementation(String functionality) {
		this.implementation = functionality;
	}
	/**
	 * @return Returns the localizedNames.
	 */
	public HashMap getLocalizedNames() {
		return localizedNames;
	}
	/**
	 * @param localizedNames The localizedNames to set.
	 */
	public void setLocalizedNames(HashMap localizedNames) {
		this.localizedNames = localizedNames;
	}
	/**
	 * @return Returns the runOrder.
	 */
	public int getRunOrder() {
		return runOrder;
	}
	/**
	 * @param runOrder The runOrder to set.
	 */
	public void setRunOrder(int runOrder) {
		this.runOrder = runOrder;
	}
	/**
	 * @return Returns the subRunOrder.
	 */
	public int getSubRunOrder() {
		return subRunOrder;
	}
	/**
	 * @param subRunOrder The subRunOrder to set.
	 */
	public void setSubRunOrder(int subRunOrder) {
		this.subRunOrder = subRunOrder;
	}
	/**
	 * @return Returns the parameters.
	 */
	public String getParameters() {
		return parameters;
	}
	/**
	 * @param parameters The parameters to set.
	 */
	public void setParameters(String parameters) {
		this.parameters = parameters;
	}
	/**
	 * @return Returns the runOnEvent.
	 */
	public String getRunOnEvent() {
		return runOnEvent;
	}
	/**
	 * @param runOnEvent The runOnEvent to set.
	 */
	public void setRunOnEvent(String runOnEvent) {
		this.runOnEvent = runOnEvent;
	}
	/**
	 * @return Returns the validation.
	 */
	public boolean isValidation() {
		return validation;
	}
	/**
	 * @param validation The validation to set.
	 */
	public void setValidation(boolean validation) {
		this.validation = validation;
	}
	
	/**
	 * @return the failOnError
	 */
	public boolean doFailOnError() {
		return failOnError;
	}
	/**
	 * @param failOnError the failOnError to set
	 */
	public void setFailOnError(boolean failOnError) {
		this.failOnError = failOnError;
	}

	/**
	 * @return the errorHandler
	 */
	public boolean isErrorHandler() {
		return errorHandler;
	}
	/**
	 * @param errorHandler the errorHandler to set
	 */
	public void setErrorHandler(boolean errorHandler) {
		this.errorHandler = errorHandler;
	}


	/**
	 * Copies every field, but the three localized maps are shared with the original, so a change
	 * to a map's contents is seen by both. A new object is built instead of calling super.clone,
	 * so a subclass clone returns a plain CaseOperationInfo.
	 */
	public Object clone() {
		CaseOperationInfo newObject = new CaseOperationInfo();
		newObject.caseOperationId = this.caseOperationId;
		newObject.caseTypeId = this.caseTypeId;
		newObject.localizedDescriptions = this.localizedDescriptions;
		newObject.localizedErrorMessages = this.localizedErrorMessages;
		newObject.implementation = this.implementation;
		newObject.localizedNames = this.localizedNames;
		newObject.runOrder = this.runOrder;
		newObject.subRunOrder = this.subRunOrder;
		newObject.parameters = this.parameters;
		newObject.runOnEvent = this.runOnEvent;
		newObject.validation = this.validation;
		newObject.failOnError = this.failOnError;
		newObject.errorHandler = this.errorHandler;
		return newObject;
	}
	
}
