/*
 * Provides the shared flow for creating, updating, reading and removing cases and for setting,
 * clearing and creating their timestamps, all through a CaseDatabaseHandler. Storage writes,
 * transactions, filters and hooks are left to subclasses. Most public entry points follow one
 * pattern: adopt the case's external user, write pending tracked field changes, do the store work,
 * then look up the CaseOperations configured for that method or timestamp and run them through
 * _runOperations. Finally, fields the operations changed are saved. _runOperations sends
 * operations bracketed by start/end transaction markers to the subclass's new-transaction methods
 * and runs the rest inline through _runOperation. The user field is shared mutable state that
 * fixUser overwrites, so it affects signatures in later calls on the same handler.
 */
package com.lannezo.casehandling.handler;

import com.lannezo.casehandling.dao.CaseDatabaseHandler;
import com.lannezo.casehandling.data.CaseTimestampRelationData;
import com.lannezo.casehandling.data.DocumentData;
import com.lannezo.casehandling.data.ExtendedCaseData;
import com.lannezo.casehandling.data.GetCaseFilter;
import com.lannezo.casehandling.data.SimpleCaseData;
import com.lannezo.casehandling.data.TimestampData;
import com.lannezo.casehandling.data.TimestampDocumentData;
import com.lannezo.casehandling.data.TimestampList;
import com.lannezo.casehandling.operation.CaseOperation;
import com.lannezo.casehandling.operation.CaseOperationInfo;
import com.lannezo.casehandling.operation.function.CaseFunction;
import com.lannezo.casehandling.operation.function.EndTransactionFunction;
import com.lannezo.casehandling.operation.function.SimpleBaseCaseFunction;
import com.lannezo.casehandling.operation.function.StartTransactionFunction;
import com.lannezo.casehandling.operation.function.UpdateTimestampFunction;
import com.lannezo.casehandling.operation.validation.CaseValidation;
import com.lannezo.exception.ApplicationException;
import com.lannezo.exception.ClientException;
import com.lannezo.exception.LogicException;
import com.lannezo.exception.TimestampAlreadyExistsException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Generic over the case data type, so subclasses supply concrete case classes; the abstract
 * methods are the storage-specific and transaction-specific steps this class calls at fixed points
 * in each flow.
 */
public abstract class BaseCaseServiceHandler<T extends SimpleCaseData> implements CaseServiceHandler<T> {
	
	/**
	 * Signature used for timestamps this handler sets; fixUser replaces it with a case's external
	 * user, and the new value stays for later calls on the same instance.
	 */
	protected String user;
	/**
	 * Holds the application name given to the constructor and is what getApplication returns.
	 */
	protected String system;
	protected CaseDatabaseHandler<T> dbHandler;
	
	public BaseCaseServiceHandler(CaseDatabaseHandler<T> dbHandler, String user, String application) {
		this.user = user;
		this.system = application;
		this.dbHandler = dbHandler;
	}
	
	public String getUser() {
		return user;
	}
	
	public String getApplication()
	{
		return system;
	}
	
	public CaseDatabaseHandler getDbHandler() {
		return dbHandler;
	}
	
	/**
	 * A null or empty case id means create through _newCase; otherwise the case is updated and,
	 * for extended cases, its timestamp list is saved too. After that, operations registered for
	 * "_updateOrCreateCase" run, fields they changed are written, and the after-operations hook
	 * runs.
	 */
	public T _updateOrCreateCase(T caseData) throws ApplicationException {
		
		fixUser(caseData);
		
		Logger logger = Logger.getLogger(this.getClass().getName()+"._updateOrCreateCase");
		
		// Changes already pending are written before trackChangedFields is called, so they are not
		// lost when tracking is set up again for this call.
		if (caseData.trackingEnabled() && caseData.hasChanged())
			dbHandler.updateChangedCaseData(caseData);
		caseData.trackChangedFields();
		
		if (caseData.getCaseId() == null || caseData.getCaseId().equals(""))
		{
			logger.debug("Creating case: " +caseData);
			_newCase(caseData);
		}
		else {
			logger.debug("Updating case:" +caseData);
			_updateCase(caseData);
			
			if (caseData instanceof ExtendedCaseData)
				_setTimestampList(caseData, ((ExtendedCaseData)caseData).getTimestampList());
			
		}
		Collection<CaseOperation> operations = dbHandler.getCaseOperationsForMethod(caseData, "_updateOrCreateCase");
		// The life-cycle check runs before the operations, so when it reloads the case, the
		// operations receive and change the reloaded copy rather than caseData.
		LifeCycleCaseData cycleCaseData = verifyCaseDataLifeCycle(caseData, operations);
		_runOperations(
				cycleCaseData.caseData
				,null, operations);
		// This writes only changes made to the caller's caseData; with a managed life cycle, the
		// operations' changes sit on the reloaded copy, which is saved in full just below.
		if (caseData.hasChanged())
			dbHandler.updateChangedCaseData(caseData);
		_doAfterUpdateCaseOperations(caseData);
		// With a managed life cycle, the reloaded copy that the operations changed is saved in full
		// and returned instead of caseData.
		if (cycleCaseData.isManagedLifeCycle)
		{
			_updateCase(cycleCaseData.caseData);
			return cycleCaseData.caseData;
		}
		return caseData;
	}
	
	/**
	 * Fills in defaults for a set and hands off to _updateTimestamp. A missing date becomes the
	 * current time, and a null or empty signature becomes this handler's user. Because fixUser
	 * runs first, that default is the case's external user when the case has one.
	 */
	public T _setTimestamp(T caseData, TimestampData timestampData) throws ApplicationException {		
		
		
		fixUser(caseData);
		
		if (timestampData.getTimestampDate() == null)
			timestampData.setTimestampDate(new Date());
		
		if (timestampData.getTimestampSignature() == null)
			timestampData.setTimestampSignature(this.getUser());
		else if (timestampData.getTimestampSignature().equals(""))
			timestampData.setTimestampSignature(this.getUser());
		
		return _updateTimestamp(caseData,timestampData);
	}
	
	public T _updateTimestamp(T caseData, TimestampData timestampData) throws ApplicationException {
		
		fixUser(caseData);
		
		return _updateTimestamp(caseData, timestampData, false);
	}
	
	/**
	 * When the timestamp asks for a new transaction, the subclass's _updateTimestampInNewTx is
	 * called first; _updateTimestampInner then runs in the current context in either case.
	 */
	public T _updateTimestamp(T caseData, TimestampData timestampData, boolean fromGUI) throws ApplicationException {
		
		if (timestampData.updateTimestampInNewTransaction())
			_updateTimestampInNewTx(caseData, timestampData, fromGUI);
			
		return _updateTimestampInner(caseData, timestampData, fromGUI);
	}
	
	/**
	 * Goes straight to the inner update without the new-transaction check, so calling it cannot
	 * trigger _updateTimestampInNewTx again.
	 */
	public T _updateTimestampFromNewTx(T caseData, TimestampData timestampData, boolean fromGUI) throws ApplicationException {
		return _updateTimestampInner(caseData, timestampData, fromGUI);
	}
	
	/**
	 * Loads the stored version of the timestamp and classifies the change with _timestampChanged,
	 * then writes it. For a first set (1) it also checks dependencies, runs the timestamp's
	 * operations and reacts to the closed, received, cancel and rollback ids. Returns the reloaded
	 * case when an operation manages the life cycle; otherwise it saves changed fields and returns
	 * the given case.
	 */
	private T _updateTimestampInner(T caseData, TimestampData timestampData, boolean fromGUI) throws ApplicationException {
		
		fixUser(caseData);
		
		Logger logger = Logger.getLogger(this.getClass().getName()+"._updateTimestamp");
		
		if (caseData.trackingEnabled() && caseData.hasChanged())
			dbHandler.updateChangedCaseData(caseData);
		caseData.trackChangedFields();
		
		// When no match is found by the given case timestamp id, the id is cleared and the lookup
		// repeated without it; only a second miss throws.
		TimestampData oldTimestampData = dbHandler.getTimestamp(caseData, timestampData, false);
		if (oldTimestampData == null)
		{
			timestampData.setCaseTimestampId(null);
			oldTimestampData = dbHandler.getTimestamp(caseData, timestampData, false);
			if (oldTimestampData == null)
				throw new LogicException("Timestamp: {0} does not exist on errand: {1} ({2})",new Object[]{timestampData.getTimestampId(),caseData.getCaseId(), getCaseTypeName(caseData)});
		}
		
		// From the GUI, an undated timestamp takes the stored date and signature, so the
		// comparison yields 0 or 3 instead of treating the missing date as a change.
		if (fromGUI && timestampData.getTimestampDate() == null) {
			timestampData.setTimestampDate(oldTimestampData.getTimestampDate());
			timestampData.setTimestampSignature(oldTimestampData.getTimestampSignature());
		}
		int changed = _timestampChanged(caseData,timestampData, oldTimestampData);
		
		if (changed == 2) {
			if (!oldTimestampData.isEnabledSignatureChange()) {
			}
		}
		
		// Stays null unless operations are looked up for a first set, in which case the final
		// branch falls back to returning caseData.
		LifeCycleCaseData cycleCaseData = null;
		
		if (changed > 0) {
			
			// True only for a first set whose first configured operation is a start-transaction
			// marker; ignoreOperations turns it off because no operation would then run to do the
			// save.
			boolean saveTimestampInNewTransaction = checkSaveTimestampInNewTransaction(changed, caseData, timestampData);
			
			if (timestampData.ignoreOperations())
				saveTimestampInNewTransaction = false;
				
			// The timestamp is written here unless an operation will save it in a new transaction,
			// which happens only on a first set (1) whose operations run. Edits (2) and changes of
			// base data only (3) are always written here, because operations never run for them.
			if (!saveTimestampInNewTransaction && !(changed == 1 && timestampData.isRunOperationsInNewtransation() && !timestampData.ignoreOperations()))
			{
				try {
					timestampData = updateTimestampInDB(logger, timestampData, caseData, false);
				}
				catch (TimestampAlreadyExistsException tae) {
					// Keep the stored timestamp and treat a new set as a change
					if (oldTimestampData != null) {
						((ExtendedCaseData)caseData).getTimestampList().replaceTimestamp(oldTimestampData);
						// Turning a first set into 2 skips the dependency check, the operations
						// and the special-id handling below, since those run only when changed is
						// 1.
						if (changed == 1)
							changed = 2;
					}
				}
			}
			
			if (changed == 1)
			{
				// The list comes from the loaded case when present; otherwise it is read from the
				// store and kept on extended cases so later calls reuse it. The timestamp is
				// recorded as last updated before dependentTimestampsIsSet is asked whether the
				// timestamps it depends on are set.
				TimestampList tsList = null;
				if (caseData instanceof ExtendedCaseData && ((ExtendedCaseData)caseData).getTimestampList() != null)
					tsList = ((ExtendedCaseData)caseData).getTimestampList();
				else {
					tsList = dbHandler.getTimestampList(caseData,false);
					if (caseData instanceof ExtendedCaseData)
						((ExtendedCaseData)caseData).setTimestampList(tsList);
				}
				tsList.setLastUpdatedTimestamp(timestampData);
				
				if (!tsList.dependentTimestampsIsSet(timestampData))
					throw new LogicException("Not allowed to set timestamp {0} before {1} on errand {2} ({3})",
							new Object[]{timestampData.getHeader(), timestampData.getDependentTimestampNames(), caseData.getCaseId(), getCaseTypeName(caseData)});
				
				if (!timestampData.ignoreOperations()) {
					Collection<CaseOperation> operationColl = dbHandler.getCaseOperationsForTimestamp(caseData, timestampData);
					
					// Decided from the configured operations before any are added below, so only a
					// configured SimpleBaseCaseFunction can switch processing to a reloaded case.
					cycleCaseData = verifyCaseDataLifeCycle(caseData, operationColl);
					
					// The save is inserted at index 1, right after the leading start-transaction
					// marker, so it happens inside that new transaction before the other
					// operations, e.g. [start, A, B] becomes [start, save, A, B].
					if (saveTimestampInNewTransaction)
					{
						List<CaseOperation> operationList = Collections.list(Collections.enumeration(operationColl));
						
						CaseOperation saveTSOp = new UpdateTimestampFunction();
						saveTSOp.setCaseServiceHandler(this);
						CaseOperationInfo info = new CaseOperationInfo();
						
						saveTSOp.setCaseOperationInfo(info);
						
						operationList.add(1, saveTSOp);
						
						operationColl = operationList;
					}
					else if (timestampData.isRunOperationsInNewtransation()) {
						List<CaseOperation> operationList = Collections.list(Collections.enumeration(operationColl));
						
						CaseOperation startTx = new StartTransactionFunction();
						startTx.setCaseServiceHandler(this);
						startTx.setCaseOperationInfo(new CaseOperationInfo());
						operationList.add(0, startTx);
						
						UpdateTimestampFunction updateTimestamp = new UpdateTimestampFunction();
						updateTimestamp.setCaseServiceHandler(this);
						updateTimestamp.setCaseOperationInfo(new CaseOperationInfo());
						updateTimestamp.setNewTransaction(false);
						operationList.add(1, updateTimestamp);
						
						CaseOperation endTx = new EndTransactionFunction();
						endTx.setCaseServiceHandler(this);
						endTx.setCaseOperationInfo(new CaseOperationInfo());
						operationList.add(endTx);
						
						operationColl = operationList;
					}
					_runOperations(
							cycleCaseData.caseData
							,timestampData, operationColl);
				} else if (saveTimestampInNewTransaction){
					timestampData = updateTimestampInDB(logger, timestampData, caseData, true);
				}
				// The closed id is checked on its own, while received, cancel and rollback form
				// one chain; these hooks receive caseData, not the reloaded copy.
				if (timestampData.getTimestampId().equals(TIMESTAMP_CLOSED()))
					_closeCase(caseData);
				if (timestampData.getTimestampId().equals(TIMESTAMP_RECEIVED()))
					_caseReceived(caseData, timestampData);
				else if (timestampData.getTimestampId().equals(TIMESTAMP_CANCEL()))
					_cancelCase(caseData);
				else if (timestampData.getTimestampId().equals(TIMESTAMP_ROLLBACK()))
				    _rollbackCase(caseData);
			}
		}
		if (changed == 0)
			logger.debug("Ignoring set timestamp since it is not changed " + timestampData);
		
		// In the managed branch the reloaded copy is saved in full and returned, and this method
		// itself does not write changes left on caseData.
		if (cycleCaseData != null && cycleCaseData.isManagedLifeCycle)
		{
			logger.debug("Updating full case case, fields changed after timestamp set " + caseData);
			_updateCase(cycleCaseData.caseData);
			return cycleCaseData.caseData;
		}			
		else if (caseData.hasChanged())
		{
			logger.debug("Updating case, fields changed after timestamp set " + caseData);
			dbHandler.updateChangedCaseData(caseData);
		}			
		return caseData;
	}
	
	/**
	 * The case-based form can write in a new transaction; the form keyed only by case type id is
	 * used by _fastSetTimestamp, which has no loaded case.
	 */
	public abstract TimestampData updateTimestampInDB(Logger logger, TimestampData timestampData, T caseData, boolean newTransaction) throws ApplicationException;
	
	public abstract TimestampData updateTimestampInDB(Logger logger, TimestampData timestampData, String caseTypeId) throws ApplicationException;
	
	private boolean checkSaveTimestampInNewTransaction(int changed, T caseData, TimestampData timestampData) throws ApplicationException {
		if (changed == 1)
		{
			// Only the first configured operation is inspected; a start marker later in the list
			// does not count.
			Collection<CaseOperation> operationList = dbHandler.getCaseOperationsForTimestamp(caseData, timestampData);
			if (operationList != null) {
				Iterator<CaseOperation> it = operationList.iterator();
				if (it.hasNext())
				{
					CaseOperation operation = it.next();
					if (operation.isStartTxOperation())
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Picks the latest timestamp of the type, from the loaded list or else the one with the
	 * highest sequence in the store. It sets the date and this handler's user and runs the full
	 * set, returning the given case rather than any reloaded copy produced by the set.
	 */
	public T _setTimestamp(T caseData, String timestampId, Date timestampDate) throws ApplicationException {
		
		fixUser(caseData);
		
		TimestampData timestampData = null;
		
		// Get latest with highest sequence
		if (caseData instanceof ExtendedCaseData && ((ExtendedCaseData)caseData).getTimestampList() != null)
			timestampData = ((ExtendedCaseData)caseData).getTimestampList().getLatestTimestampOfType(timestampId);
		else
			timestampData = dbHandler.getTimestampWithHighestSeq(caseData.getCaseId(), caseData.getCaseTypeId(), timestampId, false);
		timestampData.setTimestampDate(timestampDate);
		timestampData.setTimestampSignature(user);
		_setTimestamp(caseData, timestampData);
		
		return caseData;
	}
	
	/**
	 * Sets a timestamp from ids alone, loading the full case only when needed. Dependent
	 * timestamps or configured operations force the full _updateTimestamp path; otherwise the
	 * stored timestamp is written directly with updateTimestampInDB by case type. The user
	 * parameter shadows the field, and a null or empty value falls back to getUser().
	 */
	public void _fastSetTimestamp(String caseId, String caseTypeId, String timestampId, String user, Date date, String comment) throws ApplicationException {
		
		TimestampData oldTimestampData = null;
		
		Logger logger = Logger.getLogger(this.getClass().getName()+"._fastSetTimestamp");
		
		if (date == null)
			date = new Date();
		if (user == null || user.equals(""))
			user = getUser();
		try {
			oldTimestampData = dbHandler.getTimestampWithHighestSeq(caseId, caseTypeId, timestampId, false);
		}
		catch (ApplicationException ae) {
			// When the lookup fails but the template defines the timestamp, the case's missing
			// timestamps are created and the lookup retried; otherwise the original exception
			// propagates.
			if (!checkTimestampExistsInTemplate(caseTypeId, timestampId))
				throw ae;
		
			T caseData = _getCaseData(dbHandler.getBaseCaseData(caseId));
			createMissingTimestamps(caseData,true);
			oldTimestampData = dbHandler.getTimestampWithHighestSeq(caseId, caseTypeId, timestampId, false);
		}
		boolean loadAll = false;
		if (oldTimestampData.getDependentTimestamps() != null && oldTimestampData.getDependentTimestamps().length > 0)
			loadAll = true;
		else {
			// An empty case of the type is passed to the operation lookup, so no case row is read
			// when the timestamp has no dependencies.
			T caseData = _getEmptyCaseData(caseTypeId);
			Collection coll = dbHandler.getCaseOperationsForTimestamp(caseData, oldTimestampData);
			if (coll != null && coll.size() > 0 )
				loadAll = true;
		}
		
		if (loadAll) {
			// The get-all filter makes sure the timestamp list is loaded, since the full path
			// checks dependencies against it.
			T tmpCase = dbHandler.getBaseCaseData(caseId);
			GetCaseFilter filter = getEmptyCaseFilter();
			filter.setGetAll();
			ExtendedCaseData caseData = (ExtendedCaseData)_getCaseData(tmpCase, filter);
			TimestampData tsToSet = caseData.getTimestampList().getLatestTimestampOfType(timestampId);
			tsToSet.setTimestampSignature(user);
			tsToSet.setTimestampDate(date);
			// A null comment keeps the stored comment, while an empty string replaces it.
			if (comment != null)
				tsToSet.setComment(comment);
			_updateTimestamp((T)caseData,tsToSet);
		}
		else {
			oldTimestampData.setTimestampDate(date);
			oldTimestampData.setTimestampSignature(user);
			if (comment != null)
				oldTimestampData.setComment(comment);
			updateTimestampInDB(logger, oldTimestampData, caseTypeId);
		}
	}
	
	/**
	 * Compares each incoming timestamp with the stored list; each one whose base data differs is
	 * cleared, when marked cleared, or updated with fromGUI true. Timestamps not found in the
	 * stored list by case timestamp id are resolved through getTimestamp. In the list they are
	 * replaced by the stored object carrying the incoming date, cleared flag, signature and
	 * comment.
	 */
	public T _setTimestampList(T caseData, TimestampList timestampList) throws ApplicationException {
		
		fixUser(caseData);
		
		Logger logger = Logger.getLogger(this.getClass().getName()+"._setTimestampList");
		
		logger.debug("Updating timestamp list");
		if (caseData.trackingEnabled() && caseData.hasChanged())
			dbHandler.updateChangedCaseData(caseData);
		caseData.trackChangedFields();
		
		// forceSave is never reset inside the loop, so once one timestamp has been substituted,
		// every later timestamp in the list is processed whether or not its base data differs.
		boolean forceSave = false;
		TimestampList oldList = dbHandler.getTimestampList(caseData,false);
		if (timestampList != null) {
			// Iterate over a copy, since timestamps are removed from and added to
			// the list inside the loop
			ArrayList<TimestampData> tempList = new ArrayList<TimestampData>();
			tempList.addAll(timestampList.getList());
			for (TimestampData tsData : tempList )
			{
				TimestampData oldData = oldList.getTimestamp(tsData.getCaseTimestampId());
				if (oldData == null) {
				 	oldData = dbHandler.getTimestamp(caseData, tsData, false);
				 	if (oldData == null)
				 		throw new LogicException("Timestamp: {0} does not exist on errand: {1} ({2})",new Object[]{tsData.getTimestampId(),caseData.getCaseId(),getCaseTypeName(caseData)});
				 	
				 	// Replace the incoming timestamp with the stored one, carrying over the new values
				 	oldData.setTimestampDate(tsData.getTimestampDate());
				 	oldData.setCleared(tsData.isCleared());
				 	oldData.setTimestampSignature(tsData.getTimestampSignature());
				 	oldData.setComment(tsData.getComment());
				 	timestampList.removeTimestamp(tsData);
				 	tsData = oldData;
                 	timestampList.addTimestamp(tsData);
				 	forceSave = true;				 		
				}
				// For a timestamp matched in the stored list, only a base-data difference triggers
				// work; an identical timestamp is skipped and no operations run for it.
				if (!oldData.baseDataEquals(tsData) || forceSave) {				
					if (tsData.isCleared()) {
						_clearTimestamp(caseData,tsData);
					}
					else
						_updateTimestamp(caseData, tsData,true);
				}
			}
		}
		if (caseData.hasChanged())
			dbHandler.updateChangedCaseData(caseData);
		return caseData;
	}
	
	/**
	 * Gives the new timestamp the next sequence after the latest of the same type when that one
	 * has a case timestamp id not starting with "-1"; otherwise it gets 0. For example, latest
	 * stored sequence 2 gives 3. The object returned by createTimestamp is the one added to the
	 * case's list and returned.
	 */
	public TimestampData _createNewTimestamp(ExtendedCaseData caseData, TimestampData newTimestampData) throws ApplicationException {
		fixUser((T)caseData);
		
		Logger logger = Logger.getLogger(this.getClass().getName()+"._createNewTimestamp");
		
		logger.debug("Start: " + newTimestampData);
		
		TimestampData existingTSData = caseData.getTimestampList().getLatestTimestampOfType(newTimestampData.getTimestampId());
		if (existingTSData != null && existingTSData.getCaseTimestampId() != null && !existingTSData.getCaseTimestampId().startsWith("-1"))
			newTimestampData.setSequence(existingTSData.getSequence()+1);
		else
			newTimestampData.setSequence(0);
		logger.debug("2");
		// A null or empty header is filled in by the subclass before the timestamp is stored.
		if (newTimestampData.getHeader() == null || newTimestampData.getHeader().equals(""))
			setHeaderForTimestamp(newTimestampData);
		newTimestampData = ((CaseDatabaseHandler)dbHandler).createTimestamp(caseData,newTimestampData);
		caseData.getTimestampList().addTimestamp(newTimestampData);
		
		logger.debug("Done");
		
		return newTimestampData;
	}
	
	public abstract void setHeaderForTimestamp(TimestampData newTimestampData) throws ApplicationException;

	public abstract String getCaseTypeName(SimpleCaseData simpleCaseData);

	
	/**
	 * Empties date and signature on the given object, then acts only when that counts as a change
	 * from a set stored timestamp (2). In that case it checks isEnabledClearTimestamp, runs the
	 * clear operations and writes. A stored timestamp that was never set gives 1 and nothing is
	 * written; when no stored timestamp is found, nothing happens at all.
	 */
	public void _clearTimestamp(T caseData, TimestampData timestampData) throws ApplicationException {
		fixUser(caseData);
		
		Logger logger = Logger.getLogger(this.getClass().getName()+"._clearTimestamp");
				
		if (caseData.trackingEnabled() && caseData.hasChanged())
			dbHandler.updateChangedCaseData(caseData);
		caseData.trackChangedFields();
		
		TimestampData oldTimestampData = dbHandler.getTimestamp(caseData, timestampData, false);
		if (oldTimestampData != null) {
			timestampData.setTimestampDate(null);
			timestampData.setTimestampSignature("");
			int changed = _timestampChanged(caseData,timestampData, oldTimestampData);
			if (changed == 2) {
				logger.debug("Clearing timestamp: " +timestampData);
				if (!timestampData.isEnabledClearTimestamp())
					throw new LogicException("Not allowed to clear timestamp: {0} on casetype: {1}",new Object[]{timestampData.getTimestampId(), caseData.getCaseTypeId()});
				// Operations run before the write, so a failing operation propagates and
				// updateTimestamp is not reached.
				if (!timestampData.ignoreOperations())
					_runOperations(caseData, timestampData, dbHandler.getCaseOperationsForTimestampClear(caseData, timestampData));
				dbHandler.updateTimestamp(caseData.getCaseTypeId(), timestampData);
			}
			if (changed == 0)
				logger.debug("Ignoring clear timestamp since it is not changed " + timestampData);
			if (caseData.hasChanged())
				dbHandler.updateChangedCaseData(caseData);
		}
	}
	
	// Returns 0 = nothing added
	// Returns 1 = timestamp created, no previous set.
	// Returns 2 = timestamp changed, previous set.
	// Returns 3 = same date and signature, but other base data changed.
	protected int _timestampChanged(T caseData, TimestampData newData, TimestampData oldData) throws ApplicationException {
		fixUser(caseData);
		
		Date date1 = newData.getTimestampDate(); 
		Date date2 = oldData.getTimestampDate();
		String sign1 = newData.getTimestampSignature();
		String sign2 = oldData.getTimestampSignature();

		// Compare with second resolution, ignoring milliseconds
		String comp1 = date1 + sign1;
		if (date1 != null)
			comp1 = (date1.getTime() / 1000l) + sign1;
		String comp2 = date2 + sign2;
		if (date2 != null)
			comp2 = (date2.getTime() / 1000l) + sign2;

		if (comp1.equals(comp2))
		{
			if (!newData.baseDataEquals(oldData))
				return 3;
			return 0;
		}
		if (date2 == null && (sign2 == null || sign2.equals("")))
			return 1;
		else
			return 2;
	}
	
	/**
	 * The "_closeCase" operations run before the status is set to closed and stored, so they still
	 * see the earlier status.
	 */
	protected void _closeCase(T caseData) throws ApplicationException{
		fixUser(caseData);
		
		_runOperations(caseData, null, dbHandler.getCaseOperationsForMethod(caseData, "_closeCase"));
		
		caseData.setStatus(STATUS_CLOSED());
		
		dbHandler.updateCaseStatus(caseData);
	}
	
	/**
	 * Same order as closing: the "_cancelCase" operations run first, then the cancelled status is
	 * stored.
	 */
	protected void _cancelCase(T caseData) throws ApplicationException{
		fixUser(caseData);
		
		_runOperations(caseData, null, dbHandler.getCaseOperationsForMethod(caseData, "_cancelCase"));
		
		caseData.setStatus(STATUS_CANCELLED());
		
		dbHandler.updateCaseStatus(caseData);
	}
	
	/**
	 * Only runs the "_rollbackCase" operations; the status is left as it is.
	 */
	protected void _rollbackCase(T caseData) throws ApplicationException{
        fixUser(caseData);
        
        _runOperations(caseData, null, dbHandler.getCaseOperationsForMethod(caseData, "_rollbackCase"));
        
    }
	
	/**
	 * Sets status new and a default get-all filter, calls the before hook and creates the case.
	 * After the create-time hooks and "_newCase" operations, it builds the timestamps from the
	 * template and fills in any missing ones. Last, it sets the created timestamp through
	 * _setTimestamp, which runs that timestamp's operations.
	 */
	protected void _newCase(T caseData) throws ApplicationException {
		
		fixUser(caseData);
		
		caseData.setStatus(STATUS_NEW());
		if (caseData._getReadByFilter() == null)
		{
			GetCaseFilter filter = getEmptyCaseFilter();
			filter.setGetAll();
			caseData._setReadByFilter(filter);
		}
		_doBeforeCreateCase(caseData);
		
		String extUser = caseData.getExternalUser();
		// From here on the local caseData is the object returned by createCase; the external user
		// read before the call is put back on it when non-empty.
		caseData = dbHandler.createCase(caseData);
		if (extUser != null && !extUser.equals(""))
			caseData.setExternalUser(extUser);
		
		_doAfterCreateCase(caseData);
		
		caseData.trackChangedFields();
		
		_runOperations(caseData, null, dbHandler.getCaseOperationsForMethod(caseData, "_newCase"));
		Logger logger = Logger.getLogger(this.getClass().getName()+"._newCase");
		logger.debug("Creating timestamps for new case");
		TimestampList tsList = createTimestampsOnNewCase(caseData);
		if (caseData instanceof ExtendedCaseData)
			((ExtendedCaseData)caseData).setTimestampList(tsList);
		
		createMissingTimestamps(caseData, false);
		logger.debug("Done creating timestamps for new case");
		
		_doAfterUpdateCase(caseData);
		
		// A case type without a created timestamp throws here, after the case has already been
		// stored.
		TimestampData createdTS = tsList.getLatestTimestampOfType(TIMESTAMP_CREATED());
		if (createdTS == null)
			throw new LogicException("Case type:{0} is not properly setup, there is no timestamp \"{1}\" defined. Verify this in the case configuration", new Object[]{caseData.getCaseTypeId(),TIMESTAMP_CREATED()});
		
		createdTS.setTimestampSignature(user);
		createdTS.setTimestampDate(new Date());

		_setTimestamp(caseData,createdTS);
		
		if (caseData.hasChanged())
			dbHandler.updateChangedCaseData(caseData);
	}
	
	protected abstract void _doBeforeCreateCase(T caseData) throws ApplicationException ;
	
	protected abstract void _doAfterCreateCase(T caseData) throws ApplicationException ;
	
	public abstract void _doAfterUpdateCase(T caseData) throws ApplicationException ;

	public abstract void _doAfterUpdateCaseOperations(T caseData) throws ApplicationException ;
	
	/**
	 * Loads the timestamp list when absent, then sets the cancel timestamp if it has no date. That
	 * goes through the full set, so its operations and _cancelCase run with the date defaulting to
	 * now. Only after that are _removeCaseData and deleteCase called.
	 */
	public void _removeCase(SimpleCaseData inCaseData) throws ApplicationException
	{
		fixUser((T)inCaseData);
		
		ExtendedCaseData caseData = null;
		if (!(inCaseData instanceof ExtendedCaseData) || ((ExtendedCaseData)inCaseData).getTimestampList() == null) {
			caseData = (ExtendedCaseData)_getCaseData((T)inCaseData);
		}
		else
			caseData = (ExtendedCaseData)inCaseData;
			
		TimestampData tsData = caseData.getTimestampList().getLatestTimestampOfType(TIMESTAMP_CANCEL());
		if (tsData != null && tsData.getTimestampDate() == null)
		{
			_setTimestamp((T)caseData,tsData);
		}
		
		_removeCaseData((T)caseData);
		
		dbHandler.deleteCase(caseData.getCaseId());
	}
	
	/**
	 * Stores the case with a default get-all filter if none is set, calls the after-update hook,
	 * calls trackChangedFields, and then runs the "_updateCase" operations.
	 */
	protected void _updateCase(T caseData) throws ApplicationException {
		fixUser(caseData);
	
		if (caseData._getReadByFilter() == null)
		{
			GetCaseFilter filter = getEmptyCaseFilter();
			filter.setGetAll();
			caseData._setReadByFilter(filter);
		}
		
		dbHandler.updateCase(caseData);
		
		_doAfterUpdateCase(caseData);
		
		caseData.trackChangedFields();
		
		_runOperations(caseData, null, dbHandler.getCaseOperationsForMethod(caseData, "_updateCase"));
	}

	protected void _caseReceived(T caseData, TimestampData initiatedByTimestamp) throws ApplicationException  { 
		// Does nothing here, meant to be overridden by subclasses
	}
	
	/**
	 * Runs each operation in order. A start marker collects the following operations up to the
	 * next end marker or the end of the list, skipping error handlers and nested start markers,
	 * and passes them to _runOperationsInNewTx. Everything else except error handlers runs inline.
	 * For example, [A, start, B, handler, C, end, D] runs A, then {B, C} in a new transaction,
	 * then D. Returns caseData, or null when the list is null.
	 */
	public T _runOperations(T caseData, TimestampData initiatedByTimestamp, Collection<CaseOperation> operationList) throws ApplicationException {
		
		fixUser(caseData);
		if (operationList != null)
		{
			try
			{
				Iterator<CaseOperation> it = operationList.iterator();
				while (it.hasNext()) {
					CaseOperation operation = it.next();
					if (operation.isStartTxOperation()) {
						Collection<CaseOperation> operationsForNewTxList = new ArrayList<CaseOperation>();
						while (it.hasNext()) {
							operation = it.next();
							if (operation.isEndTxOperation())
								break;
							if (!operation.isErrorHandler() && !operation.isStartTxOperation())
								operationsForNewTxList.add(operation);
						}
						if (operationsForNewTxList.size() > 0)
							_runOperationsInNewTx(caseData, initiatedByTimestamp, operationsForNewTxList);
						continue;
					}
					if (!operation.isErrorHandler())
						_runOperation(caseData, initiatedByTimestamp, operation);
				}
				return caseData;
			}
			catch (Exception e) {		
				// On any failure the error handling runs once before rethrowing; an
				// ApplicationException passes through unchanged, and anything else is wrapped in a
				// ClientException.
				runErrorHandling(caseData,initiatedByTimestamp, operationList, e);
				if (e instanceof ApplicationException)
					throw (ApplicationException)e;
				throw new ClientException("Error running Operation: " +e.getMessage(), "", "", "", e);
			}
		}
		return null;
	}

	/**
	 * Calls _handleErrorOnTimestamp a single time if the list contains at least one error handler;
	 * the handler operations themselves are not invoked.
	 */
	private void runErrorHandling(T caseData, TimestampData initiatedByTimestamp, Collection<CaseOperation> operationList, Exception e2) throws ApplicationException {
		for (CaseOperation operation: operationList)
		{
			if (operation.isErrorHandler())
			{
				_handleErrorOnTimestamp(caseData, initiatedByTimestamp, e2);
				break;
			}
		}
	}
	
	public abstract void _handleErrorOnTimestamp(T caseData, TimestampData initiatedByTimestamp, Exception e2) throws ApplicationException ;

	public abstract void _runOperationsInNewTx(T caseData, TimestampData initiatedByTimestamp, Collection<CaseOperation> operationList) throws ApplicationException ;
	
	public abstract void _runOperationInNewTx(T caseData, TimestampData initiatedByTimestamp, CaseOperation operation) throws ApplicationException ;
	
	public abstract void _updateTimestampInNewTx(T caseData, TimestampData timestampData, boolean fromGUI) throws ApplicationException ;
	
	/**
	 * Binds the operation to this handler before running it. A CaseFunction is marked as already
	 * run before process; its exceptions are logged and rethrown only when doFailOnError or
	 * isRolledBack() is true, otherwise they are swallowed and later operations continue.
	 * CaseValidation exceptions propagate unchanged, and other operation types do nothing.
	 */
	public void _runOperation(T caseData, TimestampData initiatedByTimestamp, CaseOperation operation) throws ApplicationException  {
		
		fixUser(caseData);
		
		Logger logger = Logger.getLogger(this.getClass().getName()+"._runOperation");
		
		operation.setCaseServiceHandler(this);
		
		if (operation instanceof CaseFunction) {
			try {	
				operation.setAlreadyRun(true);
				((CaseFunction)operation).process(caseData, initiatedByTimestamp);
			} catch (Exception e) {
				
				logger.error("Exception in operation: " +operation.getClass().getName(), e);
								
				if (((CaseFunction)operation).doFailOnError()) {
					if (e instanceof ApplicationException)
						throw (ApplicationException)e;
					throw new ClientException("Error running Operation: " + operation.getClass().getName(),"","","",e);
				}
				if(isRolledBack())
				{
					if (e instanceof ApplicationException)
						throw (ApplicationException)e;
					throw new ClientException("Error running Operation: " + operation.getClass().getName(),"","","",e);
				}
			}
		} else if (operation instanceof CaseValidation) {
			((CaseValidation)operation).validate(caseData, initiatedByTimestamp);
		}		
	}
	
	public T _getCaseData(T baseCaseData) throws ApplicationException {
		return _getCaseData(baseCaseData, getEmptyCaseFilter());
	}
	
	/**
	 * Builds an empty case of the type, copies in the base data and records the filter. Timestamps
	 * are loaded, and missing template timestamps added, only for a case with a non-empty id, a
	 * filter asking for them and an extended case type. The "_getCaseData" operations run on every
	 * read.
	 */
	public T _getCaseData(T baseCaseData, GetCaseFilter filter) throws ApplicationException
	{
		T caseData = _getEmptyCaseData(baseCaseData.getCaseTypeId());
		
		caseData.setBaseCaseData(baseCaseData);
		
		caseData._setReadByFilter(filter);
		
		if (baseCaseData.getCaseId() != null && !baseCaseData.getCaseId().equals("") && filter.doGetTimestampList() && caseData instanceof ExtendedCaseData) {
			((ExtendedCaseData)caseData).setTimestampList(_getTimestampList(caseData, filter));
			createMissingTimestamps(caseData,false);
		}
		_runOperations(caseData, null, dbHandler.getCaseOperationsForMethod(caseData, "_getCaseData"));
		return caseData;		
	}
	
	public abstract void createMissingTimestamps(T caseData, boolean onTimestampOnly) throws ApplicationException;
	
	public abstract boolean checkTimestampExistsInTemplate(String caseTypeId, String timestampId) throws ApplicationException;
	
	public abstract T _getEmptyCaseData(String caseTypeId);
	
	public TimestampList _getTimestampList(T caseData, GetCaseFilter filter) throws ApplicationException {
		// Whether documents are loaded with the timestamps follows the filter's
		// doGetCaseDocuments.
		return dbHandler.getTimestampList(caseData, filter.doGetCaseDocuments());
	}

	/**
	 * No sub cases here; the result is null, not an empty collection.
	 */
	public Collection<T> _getSubCases(String caseId) throws ApplicationException {
		return null;
	}

	/**
	 * Handles only TimestampDocumentData; other document types are ignored. Case timestamp ids
	 * starting with "-1" name timestamps in the case's list that are first created through
	 * _createNewTimestamp, and the document then takes the stored id. A non-empty new case
	 * timestamp id means update, otherwise create, and a null result throws.
	 */
	public void _updateOrCreateDocument(T caseData, DocumentData documentData) throws ApplicationException {

		Logger logger = Logger.getLogger(this.getClass().getName()+"._updateOrCreateDocument");
		
		if (documentData instanceof TimestampDocumentData) {
			TimestampDocumentData timestampDocumentData = (TimestampDocumentData)documentData; 
			if (timestampDocumentData.getCaseTimestampId().startsWith("-1")) {
				TimestampData tsData = ((ExtendedCaseData)caseData).getTimestampList().getTimestamp(timestampDocumentData.getCaseTimestampId());
				// The timestamp created for the document's current id has its date and signature
				// emptied first, so it is stored unset.
				tsData.setTimestampDate(null);
				tsData.setTimestampSignature(null);
				tsData = _createNewTimestamp((ExtendedCaseData)caseData, tsData);
				timestampDocumentData.setCaseTimestampId(tsData.getCaseTimestampId());
			}	
			if (timestampDocumentData.getNewCaseTimestampId() != null && timestampDocumentData.getNewCaseTimestampId().startsWith("-1")) {
				TimestampData tsData = ((ExtendedCaseData)caseData).getTimestampList().getTimestamp(timestampDocumentData.getNewCaseTimestampId());
				tsData = _createNewTimestamp((ExtendedCaseData)caseData, tsData);
				timestampDocumentData.setNewCaseTimestampId(tsData.getCaseTimestampId());
			}		

			DocumentData docData = null;
			if (timestampDocumentData.getNewCaseTimestampId() != null && !timestampDocumentData.getNewCaseTimestampId().equals(""))
			 {
				logger.debug("Updating document");
				docData = dbHandler.updateCaseTimestampDocument(timestampDocumentData);
			 }
			else
			{
				logger.debug("Creating document");
				docData = dbHandler.createCaseTimestampDocument(timestampDocumentData);
			}
			if (docData == null)
				throw new LogicException("Error handling document: {0}", new Object[]{documentData.getDocumentId()});
		}
	}
	
	public void _removeDocument(DocumentData documentData) throws ApplicationException {
		// Removal applies only to timestamp documents, and a null result from the store throws.
		if (documentData instanceof TimestampDocumentData) 
		{
			DocumentData docData = dbHandler.removeCaseTimestampDocument((TimestampDocumentData)documentData);
			if (docData == null)
				throw new LogicException("Error handling document: {0}", new Object[]{documentData.getDocumentId()});
		}
	}
	
	public DocumentData _getDocument(DocumentData documentData) throws ApplicationException{
		return dbHandler.getDocument(documentData.getDocumentId());
	}
	
	public void _deleteTimestamp(T caseData, TimestampData timestampData) throws ApplicationException{
		dbHandler.deleteTimestamp(caseData, timestampData);
	}
	
	public CaseTimestampRelationData _createCaseTimestampRelation(CaseTimestampRelationData ctrData, T caseData, TimestampData timestampData) throws ApplicationException {
		Logger logger = Logger.getLogger(this.getClass().getName()+".createCaseTimestampRelation");
		logger.debug("Creating case timestamp relation: " +ctrData);
		return dbHandler.createCaseTimestampRelation(ctrData);
	}
	
	public abstract GetCaseFilter getEmptyCaseFilter();
	
	/**
	 * Pairs the case that operations should receive with a flag telling callers to save that case
	 * in full and return it instead of their own.
	 */
	private class LifeCycleCaseData {		
		T caseData = null;
		boolean isManagedLifeCycle = false;
	}
	
	/**
	 * Overwrites the shared user with the case's non-empty external user and never resets it, so
	 * on a reused handler a later case without an external user still signs with the earlier
	 * external user.
	 */
	protected void fixUser(T caseData) {
		if(caseData.getExternalUser() != null && !caseData.getExternalUser().equals(""))
			user = caseData.getExternalUser();
	}
	
	/**
	 * The first SimpleBaseCaseFunction in the list reloads the case by id through _getCaseDataAll
	 * and marks the life cycle managed; later ones are ignored. Without one, the given case is
	 * passed through unmanaged. operations must be non-null here, unlike in _runOperations, which
	 * accepts null.
	 */
	private LifeCycleCaseData verifyCaseDataLifeCycle(T caseData, Collection<CaseOperation> operations) {
		
		LifeCycleCaseData cycleCaseData = new LifeCycleCaseData();
		
		cycleCaseData.caseData = caseData;
		for (CaseOperation operation: operations)
		{
			if (operation instanceof SimpleBaseCaseFunction)
			{
				operation.setCaseServiceHandler(this);
				cycleCaseData.caseData = (T)((SimpleBaseCaseFunction)operation)._getCaseDataAll(caseData.getCaseId());
				cycleCaseData.isManagedLifeCycle = true;
				return cycleCaseData;
			}
		}
		return cycleCaseData;
	}
}
