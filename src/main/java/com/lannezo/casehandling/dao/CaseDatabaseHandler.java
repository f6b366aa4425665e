package com.lannezo.casehandling.dao;

import com.lannezo.casehandling.data.CaseTimestampRelationData;
import com.lannezo.casehandling.data.DocumentData;
import com.lannezo.casehandling.data.SimpleCaseData;
import com.lannezo.casehandling.data.TimestampData;
import com.lannezo.casehandling.data.TimestampDocumentData;
import com.lannezo.casehandling.data.TimestampList;
import com.lannezo.casehandling.operation.CaseOperation;
import com.lannezo.exception.ApplicationException;

import java.util.Collection;
import java.util.List;

/**
*
* CaseDatabaseHandler are interface for handling database cases
*
*
*/
public interface CaseDatabaseHandler<T extends SimpleCaseData> {


	/**
	 * Update the specified SimpleCaseData
	 *
	 * @param data
	 *          SimpleCaseData to update
	 */
	public T updateCase(T data) throws ApplicationException;


	/**
	 * Create the specified SimpleCaseData
	 *
	 * @param data
	 *            the specified SimpleCaseData to create
	 */
	public T createCase(T data) throws ApplicationException;


	/**
	 * Delete the given caseId
	 *
	 * @param caseId
	 */
	public void deleteCase(String caseId) throws ApplicationException;


	/**
	 * Get the specified SimpleCaseData
	 *
	 * @param caseId
	 *            the current caseId
	 * @return CaseData the specified CaseData
	 */
	public T getBaseCaseData(String caseId) throws ApplicationException;


	/**
	 * Update the specified TimestampData
	 *
	 * @param caseTypeId
	 *            the case type id of the case the TimestampData belongs to
	 * @param timestamp
	 *            the TimestampData to update
	 */
	public TimestampData updateTimestamp(String caseTypeId, TimestampData timestamp) throws ApplicationException;


	/**
	 * Update sort order of list of timestamps
	 *
	 * @param timestampList
	 *            the timestamps to update
	 */
	public void updateTimestampSortOrder(List timestampList) throws ApplicationException;


	/**
	 * Create the specified TimestampData
	 *
	 * @param caseData
	 *            the current CaseData
	 * @param timestamp
	 *            the specified TimestampData to create
	 */
	public TimestampData createTimestamp(T caseData, TimestampData timestamp) throws ApplicationException;


    /**
     * Deletes the specified TimestampData
     *
     * @param timestamp The TimestampData to delete
     */
    public void deleteTimestamp(TimestampData timestamp) throws ApplicationException;


    /**
     * Update the status of the specified CaseData
     *
     * @param caseData
     *            the case with the new status
     */
    public T updateCaseStatus(T caseData) throws ApplicationException;


	/**
	 * Get the specified TimestampData
	 *
	 * @param caseId
	 *            the caseId of the TimestampData
	 * @param timestampId
	 *            the timestampId of the TimestampData
	 * @param parentCaseTimestampId
	 *            the parent case timestamp id of the TimestampData
	 * @param loadDetails
	 *            specifies whether full details should be loaded
	 * @return TimestampData the specified TimestampData
	 */
    public TimestampData getTimestamp(String caseId, String timestampId, String parentCaseTimestampId,
			boolean loadDetails) throws ApplicationException;


    /**
	 * Updates the TimestampData-object based on the attributes in other object
	 *
	 * @param caseData
	 *            the SimpleCaseData containing the timestamp to update
	 * @param timestamp
	 *            an empty object containing data to fill
	 * @param loadDetails
	 *            specifies whether full details should be loaded
	 *
	 * @return TimestampData the updated object
	 */
    public TimestampData getTimestamp(T caseData, TimestampData timestamp, boolean loadDetails) throws ApplicationException;


    /**
	 * Get the specified TimestampData with highest sequence
	 *
	 * @param caseId
	 *            the caseId of the TimestampData
	 * @param caseTypeId
	 *            the case type id of the case
	 * @param timestampId
	 *            the timestampId of the TimestampData
	 * @param loadDetails
	 *            specifies whether full details should be loaded
	 * @return TimestampData the specified TimestampData
	 * @throws ApplicationException if the case has no such timestamp
	 */
    public TimestampData getTimestampWithHighestSeq(String caseId, String caseTypeId, String timestampId,
			boolean loadDetails) throws ApplicationException;


    /**
	 * Get the list of TimestampData from specified CaseData
	 *
	 * @param caseData
	 *            the current case
	 * @param loadDetails
	 *            specifies whether full details should be loaded
	 * @return TimestampList TimestampList with all TimestampData on this case
	 */
    public TimestampList getTimestampList(T caseData, boolean loadDetails) throws ApplicationException;


    /**
	 * Create timestamps for a new case (used when creating a case)
	 *
	 * @param caseData
	 *            The current case
	 */
    public TimestampList createTimestampsForNewCase(T caseData) throws ApplicationException;


    /**
	 * Gets a list of all case operations on case_event-level
	 */
    public List<?> getCaseEventOperationList() throws ApplicationException;


    /**
	 * Gets a list of all case operations on case-level
	 */
	public List<?> getCaseOperationList() throws ApplicationException;


	/**
	 * Update CaseData
	 *
	 * @param caseData to update
	 */
	public void updateChangedCaseData(T caseData) throws ApplicationException;


	/**
	 * Gets DocumentData based on caseDocumentId
	 *
	 * @param caseDocumentId to get
	 */
	public DocumentData getDocument(String caseDocumentId) throws ApplicationException;


	/**
	 * Creates CaseTimestampDocument
	 *
	 * @param timestampDocument to create
	 */
    public TimestampDocumentData createCaseTimestampDocument(TimestampDocumentData timestampDocument) throws ApplicationException;


    /**
	 * Updates CaseTimestampDocument
	 *
	 * @param timestampDocument to update
	 */
    public TimestampDocumentData updateCaseTimestampDocument(TimestampDocumentData timestampDocument) throws ApplicationException;


    /**
	 * Removes CaseTimestampDocument
	 *
	 * @param document to remove
	 */
    public TimestampDocumentData removeCaseTimestampDocument(TimestampDocumentData document) throws ApplicationException;


	/**
	 * Creates a CaseTimestampRelationData
	 *
	 * @param caseTimestampRelationData object
	 * @return created CaseTimestampRelationData
	 */
	public CaseTimestampRelationData createCaseTimestampRelation(CaseTimestampRelationData caseTimestampRelationData) throws ApplicationException;


	/**
	 * Gets a collection of CaseOperationData objects on the specified case and method
	 *
	 * @param caseData
	 * @param methodId the methodId to match
	 * @throws ApplicationException
	 */
	public Collection<CaseOperation> getCaseOperationsForMethod(T caseData, String methodId) throws ApplicationException;


	/**
	 * Gets a collection of CaseOperationData objects on the specified case and after running the specified timestamp
	 *
	 * @param caseData
	 * @param timestamp the timestamp to match
	 * @throws ApplicationException
	 */
	public Collection<CaseOperation> getCaseOperationsForTimestamp(T caseData, TimestampData timestamp) throws ApplicationException;


	/**
	 * Gets a collection of CaseOperationData objects on the specified case and after clearing the specified timestamp
	 *
	 * @param caseData
	 * @param timestamp the timestamp to match
	 * @throws ApplicationException
	 */
	public Collection<CaseOperation> getCaseOperationsForTimestampClear(T caseData, TimestampData timestamp) throws ApplicationException;


	/**
	 * Delete the specified Case timestamp
	 *
	 * @param caseData
	 * @param timestamp
	 *
	 * @throws ApplicationException
	 */
	public void deleteTimestamp(T caseData, TimestampData timestamp) throws ApplicationException;

}
