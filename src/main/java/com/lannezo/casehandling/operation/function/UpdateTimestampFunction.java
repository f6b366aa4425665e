/*
 * Writes the triggering timestamp back through the case handler, passing the case and a logger
 * named after the class plus '.process'.
 */
package com.lannezo.casehandling.operation.function;

import com.lannezo.casehandling.data.SimpleCaseData;
import com.lannezo.casehandling.data.TimestampData;
import com.lannezo.exception.ApplicationException;

import org.apache.log4j.Logger;

/**
 * Function that updates the initiating timestamp in the database.
 * 
 */
public class UpdateTimestampFunction extends BaseCaseFunction implements CaseFunction {

	/**
	 * Defaults to true, so a new transaction is requested unless setNewTransaction(false) is
	 * called.
	 */
	private boolean newTransaction = true;
	
	public void setNewTransaction(boolean newTransaction) {
		this.newTransaction = newTransaction;
	}

	/**
	 * Only the no-argument constructor exists, so setCaseServiceHandler must run first.
	 */
	public void process(SimpleCaseData caseData, TimestampData initiatedByTimestamp) throws ApplicationException {
		Logger logger = Logger.getLogger(this.getClass().getName()+".process");
		caseServiceHandler.updateTimestampInDB(logger, initiatedByTimestamp, caseData, newTransaction);
	}
	

}
