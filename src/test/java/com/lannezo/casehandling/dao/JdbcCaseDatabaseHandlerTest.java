/*
 * Tests JdbcCaseDatabaseHandler against the tests' in-memory database through a real connection.
 * Most tests start from newCaseWithTimestamps, which stores a case of type 1 together with the
 * timestamps of that type's template. The operations test instead makes a new case type through
 * TestDatabase, so the operations it configures stay off type 1. The assertions cover which
 * objects the handler returns as given or as copies, how template timestamps are filled in, the
 * order in which operations come back, how documents move, and what a delete removes.
 */
package com.lannezo.casehandling.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lannezo.casehandling.TestDatabase;
import com.lannezo.casehandling.data.CaseTimestampRelationVO;
import com.lannezo.casehandling.data.CaseVO;
import com.lannezo.casehandling.data.TimestampData;
import com.lannezo.casehandling.data.TimestampDocumentVO;
import com.lannezo.casehandling.data.TimestampList;
import com.lannezo.casehandling.data.TimestampVO;
import com.lannezo.casehandling.operation.CaseOperation;
import com.lannezo.casehandling.operation.function.EndTransactionFunction;
import com.lannezo.casehandling.operation.function.StartTransactionFunction;
import com.lannezo.casehandling.operation.function.UpdateTimestampFunction;
import com.lannezo.exception.LogicException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class JdbcCaseDatabaseHandlerTest {

	private final JdbcCaseDatabaseHandler db = new JdbcCaseDatabaseHandler();

	/**
	 * Stores a case of type 1 and sets the timestamps created from its template as the case's
	 * list, so the tests can find them with getLatestTimestamp.
	 */
	private CaseVO newCaseWithTimestamps() throws Exception {
		CaseVO caseData = new CaseVO();
		caseData.setCaseTypeId("1");
		db.createCase(caseData);
		caseData.setTimestampList(db.createTimestampsForNewCase(caseData));
		return caseData;
	}

	@Test
	public void createdCaseGetsItsIdOnTheObjectGiven() throws Exception {
		CaseVO caseData = new CaseVO();
		caseData.setCaseTypeId("1");
		caseData.setCaseName("Leak");
		assertSame(caseData, db.createCase(caseData));
		assertFalse(caseData.getCaseId().equals(""));
		assertEquals("Leak", db.getBaseCaseData(caseData.getCaseId()).getCaseName());
	}

	@Test
	public void timestampsOfANewCaseComeFromItsTypesTemplate() throws Exception {
		CaseVO caseData = newCaseWithTimestamps();
		// Type 1's template gives five timestamps, and a second call creates none, because only
		// the timestamps the case still lacks are stored.
		assertEquals(5, caseData.getTimestampList().size());
		assertEquals(0, db.createTimestampsForNewCase(caseData).size());

		// Passing false reads the list without document info; documentsAreKeptMovedAndRemoved
		// shows that the lists then stay null.
		TimestampList stored = db.getTimestampList(caseData, false);
		TimestampData closed = stored.getLatestTimestampOfType("CLOSED");
		assertEquals("Closed", closed.getHeader());
		assertArrayEquals(new String[]{"RECEIVED"}, closed.getDependentTimestamps());
		assertEquals("Received", closed.getDependentTimestampNames());
		assertNull(closed.getTimestampDate());
		assertTrue(stored.getLatestTimestampOfType("CANCEL").isEnabledClearTimestamp());
		assertFalse(closed.isEnabledClearTimestamp());
	}

	@Test
	public void getTimestampReturnsASeparateStoredCopyByIdOrByTypeAndSequence() throws Exception {
		CaseVO caseData = newCaseWithTimestamps();
		TimestampData created = caseData.getLatestTimestamp("CREATED");
		// The date is set only on the object in memory, so the null date on byId shows that
		// getTimestamp reads the stored row instead of handing back the object it was given.
		created.setTimestampDate(new Date());

		TimestampData byId = db.getTimestamp(caseData, created, false);
		assertNotSame(created, byId);
		assertEquals(created.getCaseTimestampId(), byId.getCaseTimestampId());
		assertNull(byId.getTimestampDate());

		// This timestamp has an id that is not stored, so the lookup goes by type and sequence.
		// With the default sequence it finds the stored CREATED, and with sequence 1 it finds
		// nothing.
		TimestampVO unstored = new TimestampVO();
		unstored.setCaseTimestampId("-1CREATED");
		unstored.setTimestampId("CREATED");
		assertEquals(created.getCaseTimestampId(), db.getTimestamp(caseData, unstored, false).getCaseTimestampId());
		unstored.setSequence(1);
		assertNull(db.getTimestamp(caseData, unstored, false));
	}

	@Test
	public void operationsComeCreatedInRunOrderWithTheirInfoAndTexts() throws Exception {
		// A new type keeps these operations out of the tests that use type 1.
		String caseTypeId = TestDatabase.newCaseType();
		String start = TestDatabase.addOperation(caseTypeId, "METHOD", "_newCase", StartTransactionFunction.class, 2, 0, "a=1");
		TestDatabase.addOperation(caseTypeId, "METHOD", "_newCase", EndTransactionFunction.class, 1, 5, null);
		TestDatabase.addOperation(caseTypeId, "METHOD", "_newCase", UpdateTimestampFunction.class, 1, 2, null);
		TestDatabase.addOperation(caseTypeId, "SET", "CLOSED", UpdateTimestampFunction.class, 0, 0, null);
		TestDatabase.execute("INSERT INTO case_operation_text VALUES (?, 'sv-SE', 'Starta', 'Startar en transaktion', 'Kunde inte starta')", start);
		CaseVO caseData = new CaseVO();
		caseData.setCaseTypeId(caseTypeId);

		// Operations come sorted by run order, then by sub run order: (1,2) UpdateTimestamp, (1,5)
		// EndTransaction, (2,0) StartTransaction. The SET operation is left out because it runs on
		// a timestamp, not on a method.
		List<CaseOperation> operations = new ArrayList<CaseOperation>(db.getCaseOperationsForMethod(caseData, "_newCase"));
		assertEquals(3, operations.size());
		assertTrue(operations.get(0) instanceof UpdateTimestampFunction);
		assertTrue(operations.get(1) instanceof EndTransactionFunction);
		CaseOperation startOperation = operations.get(2);
		assertTrue(startOperation.isStartTxOperation());
		assertEquals("1", ((StartTransactionFunction)startOperation).getParameter("a"));
		Locale swedish = new Locale("sv", "SE");
		assertEquals("Starta", startOperation.getLocalizedName(swedish));
		assertEquals("Startar en transaktion", startOperation.getLocalizedDescription(swedish));
		assertEquals("Kunde inte starta", startOperation.getLocalizedErrorMessage("any", swedish));
		// Only a sv-SE text row was stored, so English has no name.
		assertNull(startOperation.getLocalizedName(Locale.ENGLISH));

		assertTrue(db.getCaseOperationsForMethod(caseData, "_updateCase").isEmpty());
		TimestampVO closed = new TimestampVO();
		closed.setTimestampId("CLOSED");
		assertEquals(1, db.getCaseOperationsForTimestamp(caseData, closed).size());
		// An operation configured on SET is not returned for clearing the same timestamp.
		assertTrue(db.getCaseOperationsForTimestampClear(caseData, closed).isEmpty());
	}

	@Test
	public void documentsAreKeptMovedAndRemoved() throws Exception {
		CaseVO caseData = newCaseWithTimestamps();
		TimestampData created = caseData.getLatestTimestamp("CREATED");
		TimestampData received = caseData.getLatestTimestamp("RECEIVED");
		TimestampDocumentVO document = new TimestampDocumentVO();
		document.setCaseTimestampId(created.getCaseTimestampId());
		document.setLinkName("photo.png");
		document.setDocumentBytes(new byte[]{1, 2, 3});
		assertSame(document, db.createCaseTimestampDocument(document));

		assertArrayEquals(new byte[]{1, 2, 3}, db.getDocument(document.getDocumentId()).getDocumentBytes());
		// Reading with true fills the document info of each timestamp, and here the one document
		// shows up under CREATED.
		assertEquals(1, db.getTimestampList(caseData, true).getTimestamp(created.getCaseTimestampId()).getDocumentInfoList().size());
		assertNull(db.getTimestampList(caseData, false).getTimestamp(created.getCaseTimestampId()).getDocumentInfoList());

		document.setNewCaseTimestampId(received.getCaseTimestampId());
		assertSame(document, db.updateCaseTimestampDocument(document));
		assertEquals(received.getCaseTimestampId(), ((TimestampDocumentVO)db.getDocument(document.getDocumentId())).getCaseTimestampId());

		assertSame(document, db.removeCaseTimestampDocument(document));
		assertNull(db.getDocument(document.getDocumentId()));
		// Once the document is removed, removing it again returns null, and creating a document on
		// a case timestamp id the case doesn't have also returns null instead of throwing.
		assertNull(db.removeCaseTimestampDocument(document));
		document.setCaseTimestampId("999999");
		assertNull(db.createCaseTimestampDocument(document));
	}

	@Test
	public void deleteLeavesNothingOfTheCase() throws Exception {
		CaseVO caseData = newCaseWithTimestamps();
		// The second case checks that the delete touches only the first one. Its relation points
		// at the deleted case, so the relation must go as well.
		CaseVO other = newCaseWithTimestamps();
		TimestampDocumentVO document = new TimestampDocumentVO();
		document.setCaseTimestampId(caseData.getLatestTimestamp("CREATED").getCaseTimestampId());
		db.createCaseTimestampDocument(document);
		CaseTimestampRelationVO relation = new CaseTimestampRelationVO();
		relation.setCaseId1(other.getCaseId());
		relation.setCaseId2(caseData.getCaseId());
		db.createCaseTimestampRelation(relation);

		// deleteCaseData removes the timestamps, documents and relations, and deleteCase then
		// removes the case row itself.
		db.deleteCaseData(caseData.getCaseId());
		db.deleteCase(caseData.getCaseId());

		String id = caseData.getCaseId();
		assertEquals("0", TestDatabase.execute("SELECT COUNT(*) FROM case_timestamp WHERE case_id = ?", id));
		assertEquals("0", TestDatabase.execute("SELECT COUNT(*) FROM timestamp_document WHERE case_id = ?", id));
		assertEquals("0", TestDatabase.execute("SELECT COUNT(*) FROM case_timestamp_relation WHERE case_id1 = ? OR case_id2 = ?", id, id));
		// The other case keeps all five of its timestamps.
		assertEquals(5, db.getTimestampList(other, false).size());
		try {
			db.getBaseCaseData(id);
			fail();
		} catch (LogicException e) {
			assertEquals("Errand " + id + " does not exist", e.getMessage());
		}
	}
}
