package com.lannezo.casehandling.handler;

import com.lannezo.casehandling.dao.CaseDatabaseHandler;
import com.lannezo.casehandling.data.CaseTimestampRelationData;
import com.lannezo.casehandling.data.DocumentData;
import com.lannezo.casehandling.data.ExtendedCaseData;
import com.lannezo.casehandling.data.GetCaseFilter;
import com.lannezo.casehandling.data.SimpleCaseData;
import com.lannezo.casehandling.data.TimestampData;
import com.lannezo.casehandling.data.TimestampList;
import com.lannezo.casehandling.operation.CaseOperation;
import com.lannezo.exception.ApplicationException;

import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Interface that all classes implementing casehandling should adhere to.  
 */
public interface CaseServiceHandler<T extends SimpleCaseData> {
	/**
	 * Update or create case in the database
	 */
	public T _updateOrCreateCase(T caseData) throws ApplicationException;

	
	/**
	 * Activates the specified timestamp for the case 
	 * @param yunCaseData the case to set the timestamp on
	 * @param usersTimestamp the requested timestamp
	 */
	public T _setTimestamp(T yunCaseData, TimestampData usersTimestamp) throws ApplicationException;
	
	/**
	 * Both update variants take the same case and timestamp. The FromNewTx variant adds a
	 * fromGUI flag.
	 */
	public T _updateTimestamp(T yunCaseData, TimestampData usersTimestamp) throws ApplicationException;
	public T _updateTimestampFromNewTx(T yunCaseData, TimestampData usersTimestamp, boolean fromGUI) throws ApplicationException;

	/**
	 * Overload that names the timestamp by its type string and time instead of passing a
	 * TimestampData.
	 */
	public T _setTimestamp(T yunCaseData, String timestampType, Date inTime) throws ApplicationException;
	public T _setTimestampList(T yunCaseData, TimestampList timestampList) throws ApplicationException;

	/**
	 * Remove the roles, related data etc from the timestamp
	 * @param timestampData
	 */
	public void _clearTimestamp(T yunCaseData, TimestampData timestampData) throws ApplicationException;

	/**
	 * Remove the roles, related data etc from the timestamp and removes the timestamp from database
	 * @param timestampData
	 * @return void
	 */
	public void _deleteTimestamp(T yunCaseData, TimestampData timestampData) throws ApplicationException;

	
	/**
	 * Method for getting the case data. This is just the base case data.
	 * @return yunCaseData
	 * @throws ApplicationException
	 */
	public T _getCaseData(T yunCaseData) throws ApplicationException;

	/**
	 * Variant of _getCaseData that takes a GetCaseFilter. The one-argument form above is
	 * documented as returning only the base case data.
	 */
	public T _getCaseData(T yunCaseData, GetCaseFilter getCaseFilter) throws ApplicationException;
	
	/**
	 * Looks up sub cases by the main case's instance id rather than by a case object.
	 */
	public Collection<T> _getSubCases(String mainInstanceId) throws ApplicationException;
	
	/**
	 * Method for updating or creating a new document in a case
	 * @param documentData
	 * @throws ApplicationException
	 */
	public void _updateOrCreateDocument(T caseData, DocumentData documentData) throws ApplicationException;
	
	/**
	 * Remove a document from the storage
	 * @param documentData
	 * @throws ApplicationException
	 */
	public void _removeDocument(DocumentData documentData) throws ApplicationException;
	
	/**
	 * Method for getting a document from a case
	 * @param documentData
	 * @throws ApplicationException
	 */
	public DocumentData _getDocument(DocumentData documentData) throws ApplicationException;
	
	public TimestampList createTimestampsOnNewCase(T caseData) throws ApplicationException;
	
	public TimestampData _createNewTimestamp(ExtendedCaseData extendedCaseData, TimestampData newTimestampData) throws ApplicationException;

	public CaseDatabaseHandler getDbHandler();
	
	public CaseTimestampRelationData _createCaseTimestampRelation(CaseTimestampRelationData caseTimestampRelationData, T yunCaseData, TimestampData timestampData) throws ApplicationException;

	
	/**
	 * Method for searching cases 
	 * @param caseData
	 * @param operator
	 * @return
	 * @throws ApplicationException
	 */
	public Collection<? extends SimpleCaseData> searchCase(SimpleCaseData caseData, String operator) throws ApplicationException;
	
	/**
	 * Method for counting the number of cases in a search
	 * @param caseData
	 * @param operator
	 * @return
	 * @throws ApplicationException
	 */
	public int countCasesBySearch(SimpleCaseData caseData, String operator) throws ApplicationException;
	

	/**
	 * User and application the handler acts for. CaseHandlerFactory.getCaseHandler takes a user
	 * and system when a handler is requested.
	 */
	public String getUser();

	public String getApplication();
	
	/**
	 * The TIMESTAMP_ and STATUS_ members are written like constants. They are methods so each
	 * implementation can supply its own timestamp type and status values.
	 */
	public String  TIMESTAMP_CLOSED();
	public String  TIMESTAMP_RECEIVED();
	public String  TIMESTAMP_CANCEL();
	public String  TIMESTAMP_ROLLBACK();
	public String  TIMESTAMP_CREATED();
	
	public String  STATUS_NEW();
	public String  STATUS_ONGOING();
	public String  STATUS_CANCELLED();
	public String  STATUS_CLOSED();
	public String  STATUS_FORWARDED();
	public String  STATUS_ONHOLD();
	
	public void rollbackTransaction() throws ApplicationException;
	public boolean isRolledBack() throws ApplicationException;
	
	/**
	 * Runs a single operation. _runOperations below takes a collection instead and returns the
	 * case; that collection may include StartTransactionFunction and EndTransactionFunction
	 * markers.
	 */
	public void _runOperation(T yunCaseData, TimestampData initiatedByTimestamp, CaseOperation caseFunction) throws ApplicationException;

	/**
	 * Sets a timestamp from plain identifiers and strings, with no loaded case object needed.
	 */
	public void _fastSetTimestamp(String caseId, String caseTypeId, String timestampId, String user, Date date, String comment) throws ApplicationException;

	/**
	 * Remove case and all its related cases.
	 * @param yunCaseData
	 * @throws ApplicationException 
	 */
	public void _removeCase(SimpleCaseData yunCaseData) throws ApplicationException;
	/**
	 * Unlike _removeCase, which accepts any SimpleCaseData, this takes the handler's own case type
	 * T.
	 */
	public void _removeCaseData(T parentCase) throws ApplicationException;

	/**
	 * Method runs the functions specified in the parameter. 
	 * @param yunCaseData
	 * @param initiatedByTimestamp
	 * @param operations
	 * @return
	 * @throws ApplicationException
	 */
	public T _runOperations(T yunCaseData, TimestampData initiatedByTimestamp, Collection<CaseOperation> operations) throws ApplicationException;

	/**
	 * Updates a single field, given by name and string value, for the case identified by id only.
	 */
	public void updateCaseFieldInDB(String caseId, String fieldName, String fieldValue) throws ApplicationException;
	
	/**
	 * Method for updating a timestamp 
	 * @param logger
	 * @param timestamp
	 * @param caseData
	 * @param newTransaction determines if new transaction should be created from this operation.
	 * @throws ApplicationException
	 */
	public TimestampData updateTimestampInDB(Logger logger, TimestampData timestamp, T caseData, boolean newTransaction) throws ApplicationException;


}
