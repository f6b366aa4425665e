/*
 * Unit tests for operation parameters and for cloning operation info. A parameter string splits on
 * ':' into entries: "key=value" entries are found by key, and plain entries by position. The clone
 * gets its own object with the same scalar fields but shares the localized names map.
 */
package com.lannezo.casehandling.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.HashMap;

import org.junit.Test;

public class BaseCaseOperationTest {

	@Test
	public void parametersByKeyAndByIndex() {
		// "x:b=2:y" gives index 0 "x" and index 2 "y". Index 1 is the keyed entry b=2, so it is
		// null by index and "2" by key.
		BaseCaseOperation operation = new BaseCaseOperation(null, new CaseOperationInfo("x:b=2:y"));
		assertEquals("2", operation.getParameter("b"));
		assertNull(operation.getParameter("c"));
		assertEquals("y", operation.getParameter(2));
		assertEquals("x", operation.getParameter(0));
		assertNull(operation.getParameter(1));
		// An operation built without info has no parameters, so lookup gives null.
		assertNull(new BaseCaseOperation().getParameter("b"));
	}

	@Test
	public void cloneCopiesFieldsAndSharesTheLocalizedMaps() {
		CaseOperationInfo info = new CaseOperationInfo("a=1");
		info.setImplementation("some.Function");
		info.setRunOrder(3);
		info.setFailOnError(false);
		info.setLocalizedNames(new HashMap());
		CaseOperationInfo copy = (CaseOperationInfo)info.clone();
		assertNotSame(info, copy);
		assertEquals("some.Function", copy.getImplementation());
		assertEquals("a=1", copy.getParameters());
		assertEquals(3, copy.getRunOrder());
		assertEquals(false, copy.doFailOnError());
		// The clone is shallow for this map: both objects hold the same instance.
		assertSame(info.getLocalizedNames(), copy.getLocalizedNames());
	}
}
