package com.lannezo.casehandling.handler;

import com.lannezo.casehandling.dao.CaseDatabaseHandler;
import com.lannezo.casehandling.dao.JdbcCaseDatabaseHandler;
import com.lannezo.casehandling.data.SimpleCaseData;
import com.lannezo.exception.ApplicationException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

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
	 * getDBHandler. There is one case class, so the case given does not choose the handler. Each
	 * call on the handler runs in one transaction, committed when it returns and rolled back when
	 * it throws; the handler's calls on itself and those of its operations join it.
	 */
	public CaseServiceHandler getCaseHandler(SimpleCaseData caseData, String user, String system) throws ApplicationException {
		DefaultCaseServiceHandler handler = new DefaultCaseServiceHandler((JdbcCaseDatabaseHandler)getDBHandler(), user, system);
		return (CaseServiceHandler)Proxy.newProxyInstance(CaseServiceHandler.class.getClassLoader(), new Class[]{CaseServiceHandler.class},
				(proxy, method, args) -> handler.inNewTransaction(() -> {
					try {
						return method.invoke(handler, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				}));
	}
	
	public CaseDatabaseHandler getDBHandler() {
		return new JdbcCaseDatabaseHandler();
	}
	
}
