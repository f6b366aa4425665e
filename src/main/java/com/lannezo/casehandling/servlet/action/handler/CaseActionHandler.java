/*
 * Contract for the per-request work behind the case actions: building case data from a request and
 * form, saving it, loading a case with its timestamps, searching, fetching documents, putting
 * results on the request, and turning outcomes or errors into a forward name.
 */
package com.lannezo.casehandling.servlet.action.handler;

import com.lannezo.casehandling.data.DocumentData;
import com.lannezo.casehandling.data.ExtendedCaseData;
import com.lannezo.casehandling.data.SimpleCaseData;
import com.lannezo.casehandling.data.TimestampList;
import com.lannezo.exception.ApplicationException;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

public interface CaseActionHandler {

	/**
	 * CaseAction passes null here and keeps the returned object as the case for all later steps.
	 */
	public SimpleCaseData populateCaseData(SimpleCaseData caseData, HttpServletRequest request,
			HttpServletResponse response, ActionForm form) throws ApplicationException, ServletException;

	/**
	 * Called last on success in both CaseAction flows; in the update flow the list is the one
	 * CaseAction created without filling.
	 */
	public void populateRequest(SimpleCaseData caseData, TimestampList timestampList,
			HttpServletRequest request, HttpServletResponse response) throws ApplicationException;

	public SimpleCaseData updateOrCreateCase(SimpleCaseData caseData,
			HttpServletRequest request, HttpServletResponse response, ActionForm form)
			throws ApplicationException;

	public SimpleCaseData updateOrCreateCaseAndCaseInfo(SimpleCaseData caseData, HttpServletRequest request,
			HttpServletResponse response, ActionForm form) throws ApplicationException;

	public SimpleCaseData getCase(HttpServletRequest request,
			HttpServletResponse response) throws ApplicationException;

	public TimestampList getTimestampList(HttpServletRequest request, HttpServletResponse response) throws ApplicationException;

	public Collection searchCase(HttpServletRequest request,
			HttpServletResponse response) throws ApplicationException;

	public void setTimestampList(TimestampList timestampList) throws ApplicationException;

	/**
	 * Receives whatever Exception a CaseAction step threw and a case that may be null; an
	 * IOException or ServletException thrown here leaves the action uncaught.
	 */
	public void handleException(Throwable throwable, SimpleCaseData caseData,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException;

	/**
	 * Called after both success and failure; the result is the forward name passed to
	 * mapping.findForward.
	 */
	public String getForward(SimpleCaseData caseData, HttpServletRequest request,
			HttpServletResponse response);

	public DocumentData getDocument(String documentId, HttpServletRequest request,
			HttpServletResponse response) throws ApplicationException;
	
	public SimpleCaseData setTimestamp(HttpServletRequest request,
			HttpServletResponse response) throws ApplicationException;

	public void handleDocuments(ExtendedCaseData caseData, HttpServletRequest request, ActionForm form) throws ApplicationException;

	public void createDocument(ExtendedCaseData caseData,
			HttpServletRequest request, ActionForm form) throws ApplicationException;
}
