package com.lannezo.casehandling.handler;

import com.lannezo.casehandling.dao.CaseDatabaseHandler;
import com.lannezo.casehandling.dao.JdbcCaseDatabaseHandler;
import com.lannezo.casehandling.data.SimpleCaseData;
import com.lannezo.exception.ApplicationException;

/**
 * Factory for getting an instance that implements the CaseServiceHandler interface.
 */
public class CaseHandlerFactory {

	private static CaseHandlerFactory instance = null;

	private CaseHandlerFactory() {
		super();
	}

	/**
	 * Creates the single instance lazily on the first call. The second null check inside the lock
	 * stops two racing threads from each creating one.
	 */
	public static CaseHandlerFactory getInstance() {
        if (instance == null) {
    		synchronized(CaseHandlerFactory.class) {
    			if (instance == null) {
    				instance = new CaseHandlerFactory();
    			}
    		}
        }
        return instance;
    }
	
	/**
	 * Returns a new handler acting for the user and application given, on the storage from
	 * getDBHandler. There is one case class, so the case given does not choose the handler.
	 */
	public CaseServiceHandler getCaseHandler(SimpleCaseData caseData, String user, String system) throws ApplicationException {
		return new DefaultCaseServiceHandler((JdbcCaseDatabaseHandler)getDBHandler(), user, system);
	}
	
	public CaseDatabaseHandler getDBHandler() {
		return new JdbcCaseDatabaseHandler();
	}
	
}
