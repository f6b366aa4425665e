/*
 * Calls the handler for case type 1 directly, without Struts, on a case that the @Before method
 * creates and saves anew for each test. Checks reload state through the handler, so they see what
 * was stored rather than the objects the test edited.
 */
package com.lannezo.casehandling.servlet.action.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lannezo.casehandling.data.CaseVO;
import com.lannezo.casehandling.data.SimpleCaseData;
import com.lannezo.casehandling.data.TimestampData;
import com.lannezo.casehandling.data.TimestampDocumentVO;
import com.lannezo.casehandling.data.TimestampList;

import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class CaseActionHandlerTest {

	private final CaseActionHandler actionHandler = CaseActionHandlerFactory.getInstance().getCaseActionHandler("1");

	private CaseVO caseData;

	private static MockHttpServletRequest request(String... parameters) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		for (int i = 0; i < parameters.length; i += 2)
			request.addParameter(parameters[i], parameters[i + 1]);
		return request;
	}

	/**
	 * Fetches the latest timestamp of one type from a freshly read list.
	 */
	private TimestampData stored(String timestampId) throws Exception {
		return actionHandler.getTimestampList(request("caseId", caseData.getCaseId()), null).getLatestTimestampOfType(timestampId);
	}

	@Before
	public void createCase() throws Exception {
		// The nanoTime suffix gives each case its own district, so the district search below finds
		// exactly this one case.
		MockHttpServletRequest request = request("caseTypeId", "1", "districtId", "district" + System.nanoTime());
		// Built from the request parameters, then saved, which sets the caseId the tests use.
		caseData = (CaseVO)actionHandler.populateCaseData(null, request, null, null);
		actionHandler.updateOrCreateCase(caseData, request, null, null);
	}

	@Test
	public void aTimestampIsSetByTheSignedInUserAndCasesAreSearched() throws Exception {
		MockHttpServletRequest request = request("caseId", caseData.getCaseId(), "timestampId", "RECEIVED");
		request.setRemoteUser("clerk");
		// The remote user becomes the timestamp's signature.
		actionHandler.setTimestamp(request, null);
		assertEquals("clerk", stored("RECEIVED").getTimestampSignature());

		Collection found = actionHandler.searchCase(request("districtId", caseData.getDistrictId(), "operator", "AND"), null);
		assertEquals(1, found.size());
		assertEquals(caseData.getCaseId(), ((SimpleCaseData)found.iterator().next()).getCaseId());
	}

	@Test
	public void documentsAreCreatedReadMovedAndRemoved() throws Exception {
		// Saving the new case already gave it CREATED and RECEIVED timestamps, whose ids are taken
		// from the in-memory case.
		String created = caseData.getLatestTimestamp("CREATED").getCaseTimestampId();
		MockHttpServletRequest upload = request("caseTimestampId", created, "linkName", "note.txt");
		// The request body is stored as the document's bytes.
		upload.setContent("hello".getBytes());
		actionHandler.createDocument(caseData, upload, null);
		String documentId = ((TimestampDocumentVO)stored("CREATED").getDocumentInfoList().get(0)).getDocumentId();
		assertArrayEquals("hello".getBytes(), actionHandler.getDocument(documentId, null, null).getDocumentBytes());

		String received = caseData.getLatestTimestamp("RECEIVED").getCaseTimestampId();
		// With a newCaseTimestampId the document moves from the CREATED to the RECEIVED timestamp.
		actionHandler.handleDocuments(caseData, request("documentId", documentId, "caseTimestampId", created, "newCaseTimestampId", received), null);
		assertEquals(1, stored("RECEIVED").getDocumentInfoList().size());

		// With only a documentId the document is removed, and reading it then gives null.
		actionHandler.handleDocuments(caseData, request("documentId", documentId), null);
		assertNull(actionHandler.getDocument(documentId, null, null));
	}

	@Test
	public void theCaseInfoAndAnEditedTimestampListAreSaved() throws Exception {
		actionHandler.updateOrCreateCaseAndCaseInfo(caseData, request("caseInfo", "Call first"), null, null);
		assertEquals("Call first", ((CaseVO)actionHandler.getCase(request("caseId", caseData.getCaseId()), null)).getCaseInfo());

		TimestampList list = actionHandler.getTimestampList(request("caseId", caseData.getCaseId()), null);
		list.getLatestTimestampOfType("RECEIVED").setComment("by mail");
		// The comment is changed on the fetched list and only stored once setTimestampList saves
		// it.
		actionHandler.setTimestampList(list);
		assertEquals("by mail", stored("RECEIVED").getComment());
	}
}
