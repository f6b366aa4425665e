/*
 * Struts dispatch action whose two entry points, updateOrCreateCase and getCase, obtain a handler
 * for the caseTypeId request parameter and delegate every step to it. Any Exception from those
 * steps goes to the handler's handleException instead of propagating. Both paths then ask the
 * handler's getForward for the forward name that is looked up in the mapping.
 */
package com.lannezo.casehandling.servlet.action;

import com.lannezo.casehandling.data.CaseTimestampComparator;
import com.lannezo.casehandling.data.SimpleCaseData;
import com.lannezo.casehandling.data.TimestampList;
import com.lannezo.casehandling.servlet.action.handler.CaseActionHandler;
import com.lannezo.casehandling.servlet.action.handler.CaseActionHandlerFactory;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class CaseAction extends DispatchAction {
	
	public ActionForward updateOrCreateCase(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {

		
		// The factory builds a new handler on every call and ignores caseTypeId, so a missing
		// parameter still yields one.
		CaseActionHandler caseActionHandler = CaseActionHandlerFactory.getInstance().getCaseActionHandler(request.getParameter("caseTypeId"));
		// Stays null if populateCaseData throws, so handleException and getForward may receive
		// null.
		SimpleCaseData caseData = null;
		TimestampList timestampList = new TimestampList(new CaseTimestampComparator());

		try {
			caseData = caseActionHandler.populateCaseData(caseData, request, response, form);
			// The returned case is discarded; later steps use the object from populateCaseData.
			caseActionHandler.updateOrCreateCase(caseData, request, response, form);
			caseActionHandler.populateRequest(caseData, timestampList, request, response);

		} catch (Exception e) {
			caseActionHandler.handleException(e, caseData, request, response);
		}

		return mapping.findForward(caseActionHandler.getForward(caseData, request, response));
	}
	
	public ActionForward getCase(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {

		CaseActionHandler caseActionHandler = CaseActionHandlerFactory.getInstance().getCaseActionHandler(request.getParameter("caseTypeId"));

		SimpleCaseData caseData = null;
		TimestampList timestampList = new TimestampList(new CaseTimestampComparator());

		try {
			caseData = caseActionHandler.getCase(request, response);
			// Replaces the empty default list; if getCase or this call throws, populateRequest is
			// skipped.
			timestampList = caseActionHandler.getTimestampList(request, response);
			caseActionHandler.populateRequest(caseData, timestampList, request, response);
		} catch (Exception e) {
			caseActionHandler.handleException(e, caseData, request, response);
		}

		return mapping.findForward(caseActionHandler.getForward(caseData, request, response));
	}

}
