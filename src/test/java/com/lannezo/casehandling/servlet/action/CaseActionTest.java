/*
 * Loads the /case mapping from the real struts-config.xml once, then runs that action on mock
 * requests and checks the forward name and the request attributes it sets. Each call builds a
 * fresh action of the configured type, and the method comes from the mapping's dispatch parameter.
 */
package com.lannezo.casehandling.servlet.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lannezo.casehandling.data.CaseVO;
import com.lannezo.casehandling.data.TimestampData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.digester.Digester;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.ConfigRuleSet;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class CaseActionTest {

	private static ActionMapping mapping;

	/**
	 * The mapping as struts-config.xml declares it.
	 */
	@BeforeClass
	public static void readStrutsConfig() throws Exception {
		ModuleConfig config = new ModuleConfigImpl("");
		Digester digester = new Digester();
		// Resolves the DTD by its public identifier from the classpath copy.
		digester.register("-//Apache Software Foundation//DTD Struts Configuration 1.3//EN",
				CaseActionTest.class.getResource("/org/apache/struts/resources/struts-config_1_3.dtd").toString());
		// Pushed before parsing so the config rules fill in this object.
		digester.push(config);
		digester.addRuleSet(new ConfigRuleSet());
		digester.parse(new File("src/main/webapp/WEB-INF/struts-config.xml"));
		mapping = (ActionMapping)config.findActionConfig("/case");
	}

	private static MockHttpServletRequest request(String method, String... parameters) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// Pairs follow the method, so request("getCase", "caseId", "7") sets the dispatch
		// parameter to getCase and caseId to 7; an odd count fails on the missing value.
		request.addParameter(mapping.getParameter(), method);
		for (int i = 0; i < parameters.length; i += 2)
			request.addParameter(parameters[i], parameters[i + 1]);
		return request;
	}

	private static String forward(MockHttpServletRequest request) throws Exception {
		// A new instance per call; the form is passed as null.
		Action action = (Action)Class.forName(mapping.getType()).newInstance();
		return action.execute(mapping, null, request, new MockHttpServletResponse()).getName();
	}

	@Test
	public void aCaseIsCreatedChangedAndOpenedFromTheForm() throws Exception {
		// An empty caseId creates a case, returned in the caseData attribute.
		MockHttpServletRequest create = request("updateOrCreateCase", "caseId", "", "caseTypeId", "1", "caseName", "Leaking tap", "cCustomerId", "c42");
		assertEquals("success", forward(create));
		CaseVO created = (CaseVO)create.getAttribute("caseData");
		assertEquals("NEW", created.getStatus());

		// Only the name is sent; the checks below show the customer and status survive the update.
		assertEquals("success", forward(request("updateOrCreateCase", "caseId", created.getCaseId(), "caseName", "Fixed tap")));

		MockHttpServletRequest open = request("getCase", "caseId", created.getCaseId());
		assertEquals("success", forward(open));
		CaseVO opened = (CaseVO)open.getAttribute("caseData");
		assertEquals("Fixed tap", opened.getCaseName());
		assertEquals("c42", opened.getcCustomerId());
		assertEquals("NEW", opened.getStatus());
		// No remote user is set on these mock requests, so the Created entry is expected to be
		// signed guest.
		List<TimestampData> timestamps = new ArrayList<TimestampData>((Collection<TimestampData>)open.getAttribute("timestamps"));
		assertEquals(5, timestamps.size());
		assertEquals("Created", timestamps.get(0).getHeader());
		assertNotNull(timestamps.get(0).getTimestampDate());
		assertEquals("guest", timestamps.get(0).getTimestampSignature());
	}

	@Test
	public void anUnknownCaseIdGivesTheFailureForwardWithTheMessage() throws Exception {
		MockHttpServletRequest open = request("getCase", "caseId", "999999");
		assertEquals("failure", forward(open));
		// The message is built from the requested id.
		assertEquals("Errand 999999 does not exist", open.getAttribute("errorMessage"));
	}
}
