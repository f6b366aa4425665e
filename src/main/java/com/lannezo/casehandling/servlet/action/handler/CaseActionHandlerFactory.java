package com.lannezo.casehandling.servlet.action.handler;

public class CaseActionHandlerFactory {
	
	private static CaseActionHandlerFactory instance = null;
	
	private CaseActionHandlerFactory(){}
	
	/**
	 * The inner null check stops two threads that both passed the outer check from creating
	 * separate instances.
	 */
	public static CaseActionHandlerFactory getInstance(){
		if(instance == null){
			synchronized(CaseActionHandlerFactory.class){
				if(instance == null){
					instance = new CaseActionHandlerFactory();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Returns the CaseActionHandler based on caseTypeId.
	 * A new one serves each request; all case types have the same kind.
	 * @param caseTypeId
	 * @return CaseActionHandler
	 */
	public CaseActionHandler getCaseActionHandler(String caseTypeId){
		return new DefaultCaseActionHandler();
	}
}
