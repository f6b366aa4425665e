package com.lannezo.casehandling.handler;

import com.lannezo.casehandling.dao.JdbcCaseDatabaseHandler;
import com.lannezo.casehandling.data.CaseVO;
import com.lannezo.casehandling.data.DefaultGetCaseFilter;
import com.lannezo.casehandling.data.GetCaseFilter;
import com.lannezo.casehandling.data.SimpleCaseData;
import com.lannezo.casehandling.data.TimestampData;
import com.lannezo.casehandling.data.TimestampList;
import com.lannezo.casehandling.operation.CaseOperation;
import com.lannezo.exception.ApplicationException;
import com.lannezo.exception.TimestampAlreadyExistsException;

import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * The case service handler for CaseVO cases on the JDBC storage. Where a transaction of its own is
 * asked for, one is begun on the storage, committed at the end and rolled back when the work fails.
 */
public class DefaultCaseServiceHandler extends BaseCaseServiceHandler<CaseVO> {

	private final JdbcCaseDatabaseHandler jdbcHandler;

	private boolean rolledBack = false;

	interface TransactionWork<R, E extends Throwable> {
		R run() throws E;
	}

	public DefaultCaseServiceHandler(JdbcCaseDatabaseHandler dbHandler, String user, String application) {
		super(dbHandler, user, application);
		this.jdbcHandler = dbHandler;
	}

	public String TIMESTAMP_CREATED() {
		return "CREATED";
	}

	public String TIMESTAMP_RECEIVED() {
		return "RECEIVED";
	}

	public String TIMESTAMP_CLOSED() {
		return "CLOSED";
	}

	public String TIMESTAMP_CANCEL() {
		return "CANCEL";
	}

	public String TIMESTAMP_ROLLBACK() {
		return "ROLLBACK";
	}

	public String STATUS_NEW() {
		return "NEW";
	}

	public String STATUS_ONGOING() {
		return "ONGOING";
	}

	public String STATUS_CANCELLED() {
		return "CANCELLED";
	}

	public String STATUS_CLOSED() {
		return "CLOSED";
	}

	public String STATUS_FORWARDED() {
		return "FORWARDED";
	}

	public String STATUS_ONHOLD() {
		return "ONHOLD";
	}

	protected void _doBeforeCreateCase(CaseVO caseData) throws ApplicationException {
		// Nothing to do before a case is created
	}

	protected void _doAfterCreateCase(CaseVO caseData) throws ApplicationException {
		// Nothing to do after a case is created
	}

	public void _doAfterUpdateCase(CaseVO caseData) throws ApplicationException {
		// Nothing to do after a case is updated
	}

	public void _doAfterUpdateCaseOperations(CaseVO caseData) throws ApplicationException {
		// Nothing to do after the operations of an update
	}

	public TimestampList createTimestampsOnNewCase(CaseVO caseData) throws ApplicationException {
		return dbHandler.createTimestampsForNewCase(caseData);
	}

	/**
	 * Stores the template timestamps the case lacks and adds them to its timestamp list, where it
	 * has one; with or without onTimestampOnly.
	 */
	public void createMissingTimestamps(CaseVO caseData, boolean onTimestampOnly) throws ApplicationException {
		Iterator it = dbHandler.createTimestampsForNewCase(caseData).iterator();
		while (it.hasNext()) {
			TimestampData timestamp = (TimestampData)it.next();
			if (caseData.getTimestampList() != null)
				caseData.getTimestampList().addTimestamp(timestamp);
		}
	}

	public boolean checkTimestampExistsInTemplate(String caseTypeId, String timestampId) throws ApplicationException {
		return jdbcHandler.getTemplateTimestamp(caseTypeId, timestampId) != null;
	}

	/**
	 * A new case of the type; its timestamp list stays unset until one is read.
	 */
	public CaseVO _getEmptyCaseData(String caseTypeId) {
		CaseVO caseData = new CaseVO();
		caseData.setCaseTypeId(caseTypeId);
		return caseData;
	}

	/**
	 * Sets the header of the timestamp's template in the type of its case.
	 */
	public void setHeaderForTimestamp(TimestampData newTimestampData) throws ApplicationException {
		String caseTypeId = dbHandler.getBaseCaseData(newTimestampData.getCaseId()).getCaseTypeId();
		TimestampData template = jdbcHandler.getTemplateTimestamp(caseTypeId, newTimestampData.getTimestampId());
		if (template != null)
			newTimestampData.setHeader(template.getHeader());
	}

	public String getCaseTypeName(SimpleCaseData simpleCaseData) {
		try {
			return jdbcHandler.getCaseTypeName(simpleCaseData.getCaseTypeId());
		} catch (ApplicationException e) {
			return simpleCaseData.getCaseTypeId();
		}
	}

	public GetCaseFilter getEmptyCaseFilter() {
		return new DefaultGetCaseFilter();
	}

	/**
	 * Stores a timestamp not yet stored, else updates it; with newTransaction, in a transaction of
	 * its own.
	 *
	 * @throws TimestampAlreadyExistsException when the timestamp is not yet stored but the case
	 *             already has one stored of its type and sequence
	 */
	public TimestampData updateTimestampInDB(Logger logger, TimestampData timestampData, CaseVO caseData, boolean newTransaction) throws ApplicationException {
		if (newTransaction)
			return inNewTransaction(() -> updateTimestampInDB(logger, timestampData, caseData, false));
		if (timestampData.isStoredInDB()) {
			logger.debug("Updating timestamp " + timestampData.getCaseTimestampId());
			return dbHandler.updateTimestamp(caseData.getCaseTypeId(), timestampData);
		}
		if (dbHandler.getTimestamp(caseData, timestampData, false) != null)
			throw new TimestampAlreadyExistsException("Timestamp: {0} with sequence {1} already exists on errand: {2}",
					new Object[]{timestampData.getTimestampId(), timestampData.getSequence(), caseData.getCaseId()});
		logger.debug("Creating timestamp " + timestampData.getTimestampId());
		return dbHandler.createTimestamp(caseData, timestampData);
	}

	public TimestampData updateTimestampInDB(Logger logger, TimestampData timestampData, String caseTypeId) throws ApplicationException {
		CaseVO caseData = _getEmptyCaseData(caseTypeId);
		caseData.setCaseId(timestampData.getCaseId());
		return updateTimestampInDB(logger, timestampData, caseData, false);
	}

	/**
	 * Runs the work in a transaction of its own: committed when the work ends, rolled back and the
	 * failure rethrown when it fails.
	 */
	<R, E extends Throwable> R inNewTransaction(TransactionWork<R, E> work) throws E, ApplicationException {
		jdbcHandler.beginTransaction();
		boolean done = false;
		try {
			R result = work.run();
			done = true;
			return result;
		} finally {
			jdbcHandler.endTransaction(done);
		}
	}

	public void _runOperationsInNewTx(CaseVO caseData, TimestampData initiatedByTimestamp, Collection<CaseOperation> operationList) throws ApplicationException {
		inNewTransaction(() -> {
			for (CaseOperation operation : operationList)
				_runOperation(caseData, initiatedByTimestamp, operation);
			return null;
		});
	}

	public void _runOperationInNewTx(CaseVO caseData, TimestampData initiatedByTimestamp, CaseOperation operation) throws ApplicationException {
		inNewTransaction(() -> {
			_runOperation(caseData, initiatedByTimestamp, operation);
			return null;
		});
	}

	public void _updateTimestampInNewTx(CaseVO caseData, TimestampData timestampData, boolean fromGUI) throws ApplicationException {
		inNewTransaction(() -> _updateTimestampFromNewTx(caseData, timestampData, fromGUI));
	}

	/**
	 * Rolls back what the transaction under way has written, and marks this handler rolled back.
	 */
	public void rollbackTransaction() throws ApplicationException {
		jdbcHandler.rollbackTransaction();
		rolledBack = true;
	}

	public boolean isRolledBack() throws ApplicationException {
		return rolledBack;
	}

	/**
	 * Logs the error and stores the initiating timestamp unset again, with the error's message as
	 * its comment.
	 */
	public void _handleErrorOnTimestamp(CaseVO caseData, TimestampData initiatedByTimestamp, Exception e2) throws ApplicationException {
		Logger logger = Logger.getLogger(this.getClass().getName()+"._handleErrorOnTimestamp");
		logger.error("Error on errand " + caseData.getCaseId(), e2);
		if (initiatedByTimestamp != null) {
			// The failed call's writes are rolled back first, so that the record does not wait for
			// their locks.
			jdbcHandler.rollbackTransaction();
			initiatedByTimestamp.setTimestampDate(null);
			initiatedByTimestamp.setTimestampSignature("");
			initiatedByTimestamp.setComment(e2.getMessage());
			updateTimestampInDB(logger, initiatedByTimestamp, caseData, true);
		}
	}

	/**
	 * Removes the case's sub cases, then its timestamps, documents and relations.
	 */
	public void _removeCaseData(CaseVO parentCase) throws ApplicationException {
		CaseVO example = new CaseVO();
		example.setParentCaseId(parentCase.getCaseId());
		for (SimpleCaseData subCase : searchCase(example, "AND"))
			_removeCase(subCase);
		jdbcHandler.deleteCaseData(parentCase.getCaseId());
	}

	/**
	 * Cases whose fields equal those set on the example, joined by the operator AND or OR.
	 */
	public Collection<CaseVO> searchCase(SimpleCaseData caseData, String operator) throws ApplicationException {
		return jdbcHandler.searchCases((CaseVO)caseData, operator);
	}

	public int countCasesBySearch(SimpleCaseData caseData, String operator) throws ApplicationException {
		return jdbcHandler.countCases((CaseVO)caseData, operator);
	}

	public void updateCaseFieldInDB(String caseId, String fieldName, String fieldValue) throws ApplicationException {
		jdbcHandler.updateCaseField(caseId, fieldName, fieldValue);
	}
}
