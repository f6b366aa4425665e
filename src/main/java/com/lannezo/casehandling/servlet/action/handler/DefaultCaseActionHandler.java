package com.lannezo.casehandling.servlet.action.handler;

import com.lannezo.casehandling.data.CaseVO;
import com.lannezo.casehandling.data.DocumentData;
import com.lannezo.casehandling.data.ExtendedCaseData;
import com.lannezo.casehandling.data.SimpleCaseData;
import com.lannezo.casehandling.data.TimestampData;
import com.lannezo.casehandling.data.TimestampDocumentVO;
import com.lannezo.casehandling.data.TimestampList;
import com.lannezo.casehandling.handler.CaseHandlerFactory;
import com.lannezo.casehandling.handler.CaseServiceHandler;
import com.lannezo.exception.ApplicationException;
import com.lannezo.exception.ClientException;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

/**
 * The action handler of the case page. It works through the case service handler from
 * CaseHandlerFactory, acting for the user the container signed in, or else for a guest. The
 * storage gives back its database connection after each call, so nothing is held past the
 * request.
 */
public class DefaultCaseActionHandler implements CaseActionHandler {

	private static final String APPLICATION = "casehandling";

	private static final String GUEST = "guest";

	private static final String FORWARD_SUCCESS = "success";

	private static final String FORWARD_FAILURE = "failure";

	/**
	 * Request attributes for the page.
	 */
	private static final String ATTRIBUTE_CASE = "caseData";

	private static final String ATTRIBUTE_TIMESTAMPS = "timestamps";

	private static final String ATTRIBUTE_ERROR = "errorMessage";

	private CaseServiceHandler<CaseVO> getCaseServiceHandler(HttpServletRequest request) throws ApplicationException {
		String user = request == null || request.getRemoteUser() == null ? GUEST : request.getRemoteUser();
		return CaseHandlerFactory.getInstance().getCaseHandler(null, user, APPLICATION);
	}

	private CaseVO getStoredCase(HttpServletRequest request, String caseId) throws ApplicationException {
		return (CaseVO)getCaseServiceHandler(request).getDbHandler().getBaseCaseData(caseId);
	}

	/**
	 * Sets the case's properties from the request parameters of the same names.
	 */
	private CaseVO populate(CaseVO caseData, HttpServletRequest request) throws ApplicationException {
		try {
			BeanUtils.populate(caseData, request.getParameterMap());
		} catch (ReflectiveOperationException | IllegalArgumentException e) {
			throw new ClientException("Cannot read the form: " + e.getMessage(), "", "", "", e);
		}
		return caseData;
	}

	/**
	 * Fills a new case, or the stored one when a case id is sent, from the request parameters.
	 */
	public SimpleCaseData populateCaseData(SimpleCaseData caseData, HttpServletRequest request,
			HttpServletResponse response, ActionForm form) throws ApplicationException, ServletException {
		String caseId = request.getParameter("caseId");
		return populate(caseId == null || caseId.equals("") ? new CaseVO() : getStoredCase(request, caseId), request);
	}

	public void populateRequest(SimpleCaseData caseData, TimestampList timestampList,
			HttpServletRequest request, HttpServletResponse response) throws ApplicationException {
		request.setAttribute(ATTRIBUTE_CASE, caseData);
		request.setAttribute(ATTRIBUTE_TIMESTAMPS, timestampList.getList());
	}

	public SimpleCaseData updateOrCreateCase(SimpleCaseData caseData,
			HttpServletRequest request, HttpServletResponse response, ActionForm form)
			throws ApplicationException {
		return getCaseServiceHandler(request)._updateOrCreateCase((CaseVO)caseData);
	}

	/**
	 * Saves the case with the case info sent in the request.
	 */
	public SimpleCaseData updateOrCreateCaseAndCaseInfo(SimpleCaseData caseData, HttpServletRequest request,
			HttpServletResponse response, ActionForm form) throws ApplicationException {
		if (request.getParameter("caseInfo") != null)
			((CaseVO)caseData).setCaseInfo(request.getParameter("caseInfo"));
		return updateOrCreateCase(caseData, request, response, form);
	}

	/**
	 * The case of the id sent, with its timestamps and their documents.
	 */
	public SimpleCaseData getCase(HttpServletRequest request,
			HttpServletResponse response) throws ApplicationException {
		return getCaseServiceHandler(request)._getCaseData(getStoredCase(request, request.getParameter("caseId")));
	}

	public TimestampList getTimestampList(HttpServletRequest request, HttpServletResponse response) throws ApplicationException {
		CaseVO caseData = new CaseVO();
		caseData.setCaseId(request.getParameter("caseId"));
		return getCaseServiceHandler(request).getDbHandler().getTimestampList(caseData, true);
	}

	/**
	 * Cases whose fields equal the parameters sent, joined by the operator sent (AND or OR).
	 */
	public Collection searchCase(HttpServletRequest request,
			HttpServletResponse response) throws ApplicationException {
		return getCaseServiceHandler(request).searchCase(populate(new CaseVO(), request), request.getParameter("operator"));
	}

	/**
	 * Saves the timestamp list on the case its timestamps belong to.
	 */
	public void setTimestampList(TimestampList timestampList) throws ApplicationException {
		if (timestampList.size() == 0)
			return;
		String caseId = ((TimestampData)timestampList.iterator().next()).getCaseId();
		getCaseServiceHandler(null)._setTimestampList(getStoredCase(null, caseId), timestampList);
	}

	public void handleException(Throwable throwable, SimpleCaseData caseData,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		Logger logger = Logger.getLogger(this.getClass().getName()+".handleException");
		logger.error("Error handling errand", throwable);
		request.setAttribute(ATTRIBUTE_ERROR, throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
		if (caseData != null)
			request.setAttribute(ATTRIBUTE_CASE, caseData);
	}

	public String getForward(SimpleCaseData caseData, HttpServletRequest request,
			HttpServletResponse response) {
		return request.getAttribute(ATTRIBUTE_ERROR) == null ? FORWARD_SUCCESS : FORWARD_FAILURE;
	}

	public DocumentData getDocument(String documentId, HttpServletRequest request,
			HttpServletResponse response) throws ApplicationException {
		TimestampDocumentVO document = new TimestampDocumentVO();
		document.setDocumentId(documentId);
		return getCaseServiceHandler(request)._getDocument(document);
	}

	/**
	 * Sets the timestamp of the type sent (timestampId) on the case sent, now.
	 */
	public SimpleCaseData setTimestamp(HttpServletRequest request,
			HttpServletResponse response) throws ApplicationException {
		return getCaseServiceHandler(request)._setTimestamp(getStoredCase(request, request.getParameter("caseId")), request.getParameter("timestampId"), new Date());
	}

	/**
	 * Moves the document sent (documentId, on caseTimestampId) to newCaseTimestampId, or removes it
	 * when no new timestamp is sent.
	 */
	public void handleDocuments(ExtendedCaseData caseData, HttpServletRequest request, ActionForm form) throws ApplicationException {
		TimestampDocumentVO document = new TimestampDocumentVO();
		document.setDocumentId(request.getParameter("documentId"));
		document.setCaseTimestampId(request.getParameter("caseTimestampId"));
		document.setNewCaseTimestampId(request.getParameter("newCaseTimestampId"));
		if (document.getNewCaseTimestampId() == null || document.getNewCaseTimestampId().equals(""))
			getCaseServiceHandler(request)._removeDocument(document);
		else
			getCaseServiceHandler(request)._updateOrCreateDocument((CaseVO)caseData, document);
	}

	/**
	 * Attaches the request's body as a document to the timestamp sent (caseTimestampId), named by
	 * linkName, with the request's content type.
	 */
	public void createDocument(ExtendedCaseData caseData,
			HttpServletRequest request, ActionForm form) throws ApplicationException {
		TimestampDocumentVO document = new TimestampDocumentVO();
		document.setCaseTimestampId(request.getParameter("caseTimestampId"));
		document.setLinkName(request.getParameter("linkName"));
		document.setContentType(request.getContentType());
		try {
			document.setDocumentBytes(request.getInputStream().readAllBytes());
		} catch (IOException e) {
			throw new ClientException("Cannot read the document: " + e.getMessage(), "", "", "", e);
		}
		getCaseServiceHandler(request)._updateOrCreateDocument((CaseVO)caseData, document);
	}
}
