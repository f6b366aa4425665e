/*
 * Integration tests for the case service handler, run against a test database. Before each test, a
 * case type is set up and a handler is created for user "tester". Tests create cases through the
 * handler, add operations keyed to a method name ("METHOD") or to setting or clearing a timestamp
 * type ("SET", "CLEAR"), and then read the stored rows back. The nested operations append to
 * caseInfo, throw, roll back or refuse, so caseInfo shows which operations ran, in what order, and
 * whose writes survived each transaction. Among the areas covered are timestamps, documents,
 * relations, case removal, search and transaction boundaries.
 */
package com.lannezo.casehandling.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lannezo.casehandling.TestDatabase;
import com.lannezo.casehandling.data.CaseTimestampRelationVO;
import com.lannezo.casehandling.data.CaseVO;
import com.lannezo.casehandling.data.DefaultGetCaseFilter;
import com.lannezo.casehandling.data.SimpleCaseData;
import com.lannezo.casehandling.data.TimestampData;
import com.lannezo.casehandling.data.TimestampDocumentVO;
import com.lannezo.casehandling.data.TimestampList;
import com.lannezo.casehandling.data.TimestampVO;
import com.lannezo.casehandling.operation.CaseOperationInfo;
import com.lannezo.casehandling.operation.function.BaseCaseFunction;
import com.lannezo.casehandling.operation.function.EndTransactionFunction;
import com.lannezo.casehandling.operation.function.SimpleBaseCaseFunction;
import com.lannezo.casehandling.operation.function.StartTransactionFunction;
import com.lannezo.casehandling.operation.validation.BaseCaseValidation;
import com.lannezo.exception.ApplicationException;
import com.lannezo.exception.LogicException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class CaseServiceHandlerTest {

	/**
	 * Appends the parameter value to the caseInfo stored on the case, or on the case of the
	 * parameter case.
	 */
	public static class RecordFunction extends BaseCaseFunction {
		/**
		 * Reads caseInfo from the database rather than from caseData and writes it back with the
		 * value appended. Values therefore accumulate across operations and show only writes that
		 * were kept.
		 */
		public void process(SimpleCaseData caseData, TimestampData initiatedByTimestamp) throws ApplicationException {
			// The "case" parameter makes it write to another case, such as a witness case that
			// outlives the case being removed.
			String caseId = getParameter("case") != null ? getParameter("case") : caseData.getCaseId();
			CaseVO stored = (CaseVO)caseServiceHandler.getDbHandler().getBaseCaseData(caseId);
			caseServiceHandler.updateCaseFieldInDB(caseId, "caseInfo", stored.getCaseInfo() + getParameter("value"));
		}
	}

	public static class FailFunction extends BaseCaseFunction {
		public void process(SimpleCaseData caseData, TimestampData initiatedByTimestamp) throws ApplicationException {
			// Always throws. Its message "failed on purpose" is what the tests expect back from
			// the handler call.
			throw new LogicException("failed on purpose", new Object[0]);
		}
	}

	public static class RollbackFunction extends BaseCaseFunction {
		public void process(SimpleCaseData caseData, TimestampData initiatedByTimestamp) throws ApplicationException {
			// Asks for a rollback without throwing. One test shows that later operations still run
			// and their writes are kept.
			caseServiceHandler.rollbackTransaction();
		}
	}

	public static class RefuseValidation extends BaseCaseValidation {
		public boolean validate(SimpleCaseData caseData, TimestampData timestampData) throws ApplicationException {
			// Never returns normally. The reason parameter fills {0}, so "reason=no address" gives
			// "Refused: no address".
			throw new LogicException("Refused: {0}", new Object[]{getParameter("reason")});
		}
	}

	/**
	 * The rename is made on the case returned by _getCaseDataAll. The tests show the renamed case
	 * is both saved and returned by the handler call.
	 */
	public static class RenameFunction extends SimpleBaseCaseFunction<CaseVO> {
		public void process(CaseVO caseData) {
			caseData.setCaseName(getParameter("name"));
		}

		/**
		 * Loads the base row and lets the handler complete it into a full case. The checked
		 * exception is wrapped because this method declares none.
		 */
		public CaseVO _getCaseDataAll(String caseId) {
			try {
				return (CaseVO)caseServiceHandler._getCaseData(caseServiceHandler.getDbHandler().getBaseCaseData(caseId));
			} catch (ApplicationException e) {
				throw new RuntimeException(e);
			}
		}

		public String getGeneralDescriptionText() {
			return "Renames the case";
		}

		public String getParameterDescriptionText() {
			return "name=the new name";
		}
	}

	/**
	 * Recreated before every test by setUp.
	 */
	private CaseServiceHandler<CaseVO> handler;
	/**
	 * Every operation a test adds is registered under this type, and the listed check filters on
	 * it.
	 */
	private String caseTypeId;

	@Before
	public void setUp() throws Exception {
		// The user name "tester" is the signature later expected on timestamps the handler sets.
		handler = CaseHandlerFactory.getInstance().getCaseHandler(null, "tester", "test");
		caseTypeId = TestDatabase.newCaseType();
	}

	private CaseVO newCase() throws Exception {
		CaseVO caseData = new CaseVO();
		caseData.setCaseTypeId(caseTypeId);
		caseData.setCaseName("Broken pipe");
		// A case without an id is created. The returned object carries the new id and the template
		// timestamps.
		return handler._updateOrCreateCase(caseData);
	}

	private CaseVO stored(CaseVO caseData) throws Exception {
		// Reads the base row straight from the database, so assertions see what was written rather
		// than the in-memory object.
		return (CaseVO)handler.getDbHandler().getBaseCaseData(caseData.getCaseId());
	}

	private TimestampData storedTimestamp(CaseVO caseData, String timestampId) throws Exception {
		// Returns the stored instance of the type with the highest sequence, so a later sequence
		// shadows an earlier one.
		return handler.getDbHandler().getTimestampWithHighestSeq(caseData.getCaseId(), caseTypeId, timestampId, true);
	}

	private String operation(String runOn, String runOnEvent, Class implementation, int runOrder, String parameters) throws Exception {
		// runOn is "METHOD", "SET" or "CLEAR" here. runOnEvent is the handler method name or
		// timestamp type, the sub run order is 0, and the new operation's id is returned so tests
		// can update its row.
		return TestDatabase.addOperation(caseTypeId, runOn, runOnEvent, implementation, runOrder, 0, parameters);
	}

	private void setTemplateFlag(String timestampId, String flag) throws Exception {
		// Sets a boolean column of the case type's template row for one timestamp type. The column
		// name is concatenated into the statement.
		TestDatabase.execute("UPDATE case_type_timestamp SET " + flag + " = TRUE WHERE case_type_id = ? AND timestamp_id = ?", caseTypeId, timestampId);
	}

	private void assertRefused(String message, CaseVO caseData, String timestampId) throws Exception {
		// fail() throws an AssertionError, not a LogicException, so a call that wrongly succeeds
		// is not caught here.
		try {
			handler._setTimestamp(caseData, timestampId, new Date());
			fail();
		} catch (LogicException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void createAndUpdateACase() throws Exception {
		CaseVO caseData = newCase();
		// A new case starts with status "NEW" and five template timestamps. Only CREATED is set at
		// creation, with a date and the handler user's signature.
		assertEquals("NEW", stored(caseData).getStatus());
		assertEquals("Broken pipe", stored(caseData).getCaseName());
		assertEquals(5, caseData.getTimestampList().size());
		assertNotNull(storedTimestamp(caseData, "CREATED").getTimestampDate());
		assertEquals("tester", storedTimestamp(caseData, "CREATED").getTimestampSignature());

		caseData.setCaseName("Burst pipe");
		handler._updateOrCreateCase(caseData);
		assertEquals("Burst pipe", stored(caseData).getCaseName());

		// The pending district change is saved when a timestamp is set on the same object, without
		// a separate update call.
		caseData.setDistrictId("7");
		assertTrue(caseData.hasChanged());
		handler._setTimestamp(caseData, "RECEIVED", new Date());
		assertEquals("7", stored(caseData).getDistrictId());

		// Writes a single named field. A name that is not a case field, such as timestampList, is
		// refused with a LogicException and the exact message below.
		handler.updateCaseFieldInDB(caseData.getCaseId(), "regionId", "North");
		assertEquals("North", stored(caseData).getRegionId());
		try {
			handler.updateCaseFieldInDB(caseData.getCaseId(), "timestampList", "x");
			fail();
		} catch (LogicException e) {
			assertEquals("timestampList is not a field of a case", e.getMessage());
		}
	}

	@Test
	public void readACaseWithItsTimestampsAndMissingTemplateTimestampsAdded() throws Exception {
		CaseVO caseData = newCase();
		TimestampData created = caseData.getLatestTimestamp("CREATED");
		TimestampDocumentVO document = new TimestampDocumentVO();
		document.setCaseTimestampId(created.getCaseTimestampId());
		handler._updateOrCreateDocument(caseData, document);
		// With the ROLLBACK row deleted, reading the case must add it from the template. The next
		// asserts show it comes back stored, keeping the count at five.
		TestDatabase.execute("DELETE FROM case_timestamp WHERE case_id = ? AND timestamp_id = 'ROLLBACK'", caseData.getCaseId());

		CaseVO read = handler._getCaseData(stored(caseData));
		assertEquals(5, read.getTimestampList().size());
		assertTrue(read.getLatestTimestamp("ROLLBACK").isStoredInDB());
		assertNotNull(read.getLatestTimestamp("CREATED").getTimestampDate());
		assertEquals(1, read.getLatestTimestamp("CREATED").getDocumentInfoList().size());

		// Turning documents off yields a null document list, not an empty one. setGetNone yields
		// no timestamp list at all.
		DefaultGetCaseFilter filter = new DefaultGetCaseFilter();
		filter.setGetCaseDocuments(false);
		assertNull(handler._getCaseData(stored(caseData), filter).getLatestTimestamp("CREATED").getDocumentInfoList());
		filter.setGetNone();
		assertNull(handler._getCaseData(stored(caseData), filter).getTimestampList());
	}

	@Test
	public void setATimestampByObjectAndByType() throws Exception {
		// Setting RECEIVED records "received". Setting ROLLBACK runs the operations on the
		// _rollbackCase method, which append "+rolledback".
		operation("SET", "RECEIVED", RecordFunction.class, 1, "value=received");
		operation("METHOD", "_rollbackCase", RecordFunction.class, 1, "value=+rolledback");
		CaseVO caseData = newCase();

		TimestampData received = caseData.getLatestTimestamp("RECEIVED");
		handler._setTimestamp(caseData, received);
		assertNotNull(storedTimestamp(caseData, "RECEIVED").getTimestampDate());
		assertEquals("tester", storedTimestamp(caseData, "RECEIVED").getTimestampSignature());
		assertEquals("received", stored(caseData).getCaseInfo());

		// Changing the date of an already set timestamp stores the new date without running the
		// SET operations again, so caseInfo stays "received". Dates are compared in whole seconds.
		received.setTimestampDate(new Date(System.currentTimeMillis() + 60000));
		handler._setTimestamp(caseData, received);
		assertEquals(received.getTimestampDate().getTime() / 1000, storedTimestamp(caseData, "RECEIVED").getTimestampDate().getTime() / 1000);
		assertEquals("received", stored(caseData).getCaseInfo());

		handler._setTimestamp(caseData, "ROLLBACK", new Date());
		assertEquals("received+rolledback", stored(caseData).getCaseInfo());
		// Setting CLOSED changes the status to "CLOSED" and setting CANCEL changes it to
		// "CANCELLED".
		handler._setTimestamp(caseData, "CLOSED", new Date());
		assertEquals("CLOSED", stored(caseData).getStatus());

		CaseVO cancelled = newCase();
		handler._setTimestamp(cancelled, "CANCEL", new Date());
		assertEquals("CANCELLED", stored(cancelled).getStatus());
	}

	@Test
	public void aTimestampWhoseDependentIsNotSetIsRefusedAndNotStored() throws Exception {
		CaseVO caseData = newCase();
		// CLOSED depends on RECEIVED. The refusal message names both headers, the case id and the
		// type, and nothing is stored for CLOSED.
		assertRefused("Not allowed to set timestamp Closed before Received on errand " + caseData.getCaseId() + " (Test type " + caseTypeId + ")", caseData, "CLOSED");
		assertNull(storedTimestamp(caseData, "CLOSED").getTimestampDate());

		handler._setTimestamp(caseData, "RECEIVED", new Date());
		handler._setTimestamp(caseData, "CLOSED", new Date());
		assertEquals("CLOSED", stored(caseData).getStatus());
	}

	@Test
	public void fastSetWritesDirectlyOrThroughTheFullCase() throws Exception {
		CaseVO caseData = newCase();
		// Fast set works by ids, without the case object. Given signature and comment are stored,
		// and a null date still leaves the timestamp with a date.
		handler._fastSetTimestamp(caseData.getCaseId(), caseTypeId, "RECEIVED", "clerk", null, "arrived");
		TimestampData received = storedTimestamp(caseData, "RECEIVED");
		assertNotNull(received.getTimestampDate());
		assertEquals("clerk", received.getTimestampSignature());
		assertEquals("arrived", received.getComment());

		// A null signature falls back to the handler user. Setting CLOSED this way still changes
		// the status, just as a full set does.
		handler._fastSetTimestamp(caseData.getCaseId(), caseTypeId, "CLOSED", null, null, null);
		assertEquals("tester", storedTimestamp(caseData, "CLOSED").getTimestampSignature());
		assertEquals("CLOSED", stored(caseData).getStatus());
	}

	@Test
	public void aTimestampListFromAFormIsSavedAndClearedEntriesCleared() throws Exception {
		// This CLEAR operation shows that clearing CANCEL through a saved list runs its
		// operations.
		operation("CLEAR", "CANCEL", RecordFunction.class, 1, "value=uncancelled");
		CaseVO caseData = newCase();
		handler._setTimestamp(caseData, "CANCEL", new Date());

		// The list is edited on a fresh read and saved as a whole. The comment change and the
		// cleared flag are both applied in one call.
		CaseVO form = handler._getCaseData(stored(caseData));
		TimestampList list = form.getTimestampList();
		list.getLatestTimestampOfType("RECEIVED").setComment("by phone");
		list.getLatestTimestampOfType("CANCEL").setCleared(true);
		handler._setTimestampList(form, list);

		assertEquals("by phone", storedTimestamp(caseData, "RECEIVED").getComment());
		assertNull(storedTimestamp(caseData, "CANCEL").getTimestampDate());
		assertEquals("uncancelled", stored(caseData).getCaseInfo());
	}

	@Test
	public void clearingIsRefusedWhereNotEnabled() throws Exception {
		CaseVO caseData = newCase();
		handler._setTimestamp(caseData, "RECEIVED", new Date());
		try {
			// Clearing is not enabled for RECEIVED on this type, so the call is refused and the
			// stored date remains.
			handler._clearTimestamp(caseData, caseData.getLatestTimestamp("RECEIVED"));
			fail();
		} catch (LogicException e) {
			assertEquals("Not allowed to clear timestamp: RECEIVED on casetype: " + caseTypeId, e.getMessage());
		}
		assertNotNull(storedTimestamp(caseData, "RECEIVED").getTimestampDate());
	}

	@Test
	public void aNewInstanceOfATimestampTypeAndItsDeletion() throws Exception {
		CaseVO caseData = newCase();
		TimestampVO visit = new TimestampVO();
		visit.setCaseId(caseData.getCaseId());
		visit.setTimestampId("RECEIVED");
		// The template instance has sequence 0, so the new one gets 1 and the template header
		// "Received", and becomes the highest stored instance. Deleting it makes sequence 0 the
		// highest again.
		TimestampData created = handler._createNewTimestamp(caseData, visit);
		assertEquals(1, created.getSequence());
		assertEquals("Received", created.getHeader());
		assertEquals(created.getCaseTimestampId(), storedTimestamp(caseData, "RECEIVED").getCaseTimestampId());

		handler._deleteTimestamp(caseData, created);
		assertEquals(0, storedTimestamp(caseData, "RECEIVED").getSequence());
	}

	@Test
	public void documentsAreAttachedMovedReadAndRemoved() throws Exception {
		CaseVO caseData = newCase();
		TimestampDocumentVO document = new TimestampDocumentVO();
		document.setCaseTimestampId(caseData.getLatestTimestamp("CREATED").getCaseTimestampId());
		document.setDocumentBytes("report".getBytes());
		handler._updateOrCreateDocument(caseData, document);
		assertArrayEquals("report".getBytes(), handler._getDocument(document).getDocumentBytes());

		// Saving with a new case-timestamp id moves the document from CREATED to RECEIVED, leaving
		// CREATED with an empty list.
		document.setNewCaseTimestampId(caseData.getLatestTimestamp("RECEIVED").getCaseTimestampId());
		handler._updateOrCreateDocument(caseData, document);
		assertEquals(1, storedTimestamp(caseData, "RECEIVED").getDocumentInfoList().size());
		assertTrue(storedTimestamp(caseData, "CREATED").getDocumentInfoList().isEmpty());

		handler._removeDocument(document);
		assertNull(handler._getDocument(document));
		try {
			// Removing an already removed document fails with a message carrying its id.
			handler._removeDocument(document);
			fail();
		} catch (LogicException e) {
			assertEquals("Error handling document: " + document.getDocumentId(), e.getMessage());
		}
	}

	@Test
	public void twoCasesAreRelated() throws Exception {
		CaseVO first = newCase();
		CaseVO second = newCase();
		CaseTimestampRelationVO relation = new CaseTimestampRelationVO();
		relation.setCaseId1(first.getCaseId());
		relation.setCaseId2(second.getCaseId());
		// The relation gets its id on creation. The count comes back from TestDatabase as a
		// string.
		handler._createCaseTimestampRelation(relation, first, first.getLatestTimestamp("CREATED"));
		assertEquals("1", TestDatabase.execute("SELECT COUNT(*) FROM case_timestamp_relation WHERE case_timestamp_relation_id = ? AND case_id1 = ? AND case_id2 = ?",
				relation.getCaseTimestampRelationId(), first.getCaseId(), second.getCaseId()));
	}

	@Test
	public void removingACaseSetsItsCancelTimestampAndLeavesNothing() throws Exception {
		CaseVO witness = newCase();
		// The witness case records every CANCEL set, including those on cases that are then
		// removed.
		operation("SET", "CANCEL", RecordFunction.class, 1, "value=cancelled:case=" + witness.getCaseId());
		CaseVO caseData = newCase();
		CaseVO subCase = new CaseVO();
		subCase.setCaseTypeId(caseTypeId);
		subCase.setParentCaseId(caseData.getCaseId());
		handler._updateOrCreateCase(subCase);
		TimestampDocumentVO document = new TimestampDocumentVO();
		document.setCaseTimestampId(caseData.getLatestTimestamp("CREATED").getCaseTimestampId());
		handler._updateOrCreateDocument(caseData, document);
		CaseTimestampRelationVO relation = new CaseTimestampRelationVO();
		relation.setCaseId1(witness.getCaseId());
		relation.setCaseId2(caseData.getCaseId());
		handler._createCaseTimestampRelation(relation, witness, null);

		// Removing the case also removes its sub-case. Each of the two sets CANCEL first, which is
		// why the witness ends with "cancelled" twice.
		handler._removeCase(stored(caseData));

		assertEquals("cancelledcancelled", stored(witness).getCaseInfo());
		// No case row, timestamp, document or relation may remain for either removed case.
		for (String id : new String[]{caseData.getCaseId(), subCase.getCaseId()}) {
			assertEquals("0", TestDatabase.execute("SELECT COUNT(*) FROM case_data WHERE caseId = ?", id));
			assertEquals("0", TestDatabase.execute("SELECT COUNT(*) FROM case_timestamp WHERE case_id = ?", id));
			assertEquals("0", TestDatabase.execute("SELECT COUNT(*) FROM timestamp_document WHERE case_id = ?", id));
			assertEquals("0", TestDatabase.execute("SELECT COUNT(*) FROM case_timestamp_relation WHERE case_id1 = ? OR case_id2 = ?", id, id));
		}
	}

	@Test
	public void casesAreSearchedAndCountedByExample() throws Exception {
		// The district includes the case type id, so cases made by other tests do not match it.
		String district = "east" + caseTypeId;
		CaseVO first = newCase();
		first.setDistrictId(district);
		handler._updateOrCreateCase(first);
		newCase();

		CaseVO example = new CaseVO();
		example.setCaseTypeId(caseTypeId);
		example.setDistrictId(district);
		// "AND" needs both the type and the district to match, giving one case. "OR" needs either,
		// and both cases of this type match.
		List<SimpleCaseData> found = new ArrayList<SimpleCaseData>(handler.searchCase(example, "AND"));
		assertEquals(1, found.size());
		assertEquals(first.getCaseId(), found.get(0).getCaseId());
		assertEquals(1, handler.countCasesBySearch(example, "AND"));
		assertEquals(2, handler.searchCase(example, "OR").size());
		assertEquals(2, handler.countCasesBySearch(example, "OR"));
	}

	@Test
	public void operationsRunForEachMethodInRunOrderThenSubRunOrder() throws Exception {
		// Added out of order as (2,0), (1,3) and (1,1). They run by run order, then sub run order,
		// giving n11, n13, n2. The _newCase operations run before the _updateOrCreateCase one.
		TestDatabase.addOperation(caseTypeId, "METHOD", "_newCase", RecordFunction.class, 2, 0, "value=n2");
		TestDatabase.addOperation(caseTypeId, "METHOD", "_newCase", RecordFunction.class, 1, 3, "value=n13");
		TestDatabase.addOperation(caseTypeId, "METHOD", "_newCase", RecordFunction.class, 1, 1, "value=n11");
		operation("METHOD", "_updateOrCreateCase", RecordFunction.class, 1, "value=,u");
		operation("METHOD", "_getCaseData", RecordFunction.class, 1, "value=,g");
		operation("METHOD", "_closeCase", RecordFunction.class, 1, "value=,c");
		CaseVO caseData = newCase();
		assertEquals("n11n13n2,u", stored(caseData).getCaseInfo());
		// Reading runs the _getCaseData operations, and setting CLOSED runs the _closeCase ones.
		handler._getCaseData(stored(caseData));
		assertEquals("n11n13n2,u,g", stored(caseData).getCaseInfo());
		handler._setTimestamp(caseData, "RECEIVED", new Date());
		handler._setTimestamp(caseData, "CLOSED", new Date());
		assertEquals("n11n13n2,u,g,c", stored(caseData).getCaseInfo());
	}

	@Test
	public void aFunctionNotFailingOnErrorLetsTheOthersGoOn() throws Exception {
		String failing = operation("SET", "RECEIVED", FailFunction.class, 1, null);
		// With fail_on_error off, the thrown error is passed over and the run order 2 operation
		// still runs.
		TestDatabase.execute("UPDATE case_operation SET fail_on_error = FALSE WHERE case_operation_id = ?", failing);
		operation("SET", "RECEIVED", RecordFunction.class, 2, "value=after");
		CaseVO caseData = newCase();
		handler._setTimestamp(caseData, "RECEIVED", new Date());
		assertEquals("after", stored(caseData).getCaseInfo());
	}

	@Test
	public void aValidationRefusesAndAnErrorHandlerRecordsTheError() throws Exception {
		operation("SET", "RECEIVED", RefuseValidation.class, 1, "reason=no address");
		String handlerOperation = operation("SET", "RECEIVED", RecordFunction.class, 2, "value=not run");
		// Marked as error handler, this operation's "not run" value is not kept, and the refusal
		// message is stored as the comment of the still unset RECEIVED.
		TestDatabase.execute("UPDATE case_operation SET error_handler = TRUE WHERE case_operation_id = ?", handlerOperation);
		CaseVO caseData = newCase();
		assertRefused("Refused: no address", caseData, "RECEIVED");
		TimestampData received = storedTimestamp(caseData, "RECEIVED");
		assertNull(received.getTimestampDate());
		assertEquals("Refused: no address", received.getComment());
		assertEquals("", stored(caseData).getCaseInfo());
	}

	@Test
	public void aFailedCallLeavesNothingItWrote() throws Exception {
		operation("SET", "RECEIVED", RefuseValidation.class, 1, "reason=no address");
		CaseVO caseData = newCase();
		assertRefused("Refused: no address", caseData, "RECEIVED");
		assertNull(storedTimestamp(caseData, "RECEIVED").getTimestampDate());

		// Creating a case of type "77" fails, and a search by the same example finds no case of
		// that type afterwards.
		CaseVO untyped = new CaseVO();
		untyped.setCaseTypeId("77");
		try {
			handler._updateOrCreateCase(untyped);
			fail();
		} catch (LogicException e) {
			assertEquals(0, handler.countCasesBySearch(untyped, "AND"));
		}
	}

	@Test
	public void aPlugInWorksOnTheReloadedCaseWhichIsSaved() throws Exception {
		// One rename runs on case creation and one on setting RECEIVED. Each time, both the
		// returned case and the stored row carry the new name, and the timestamp is still set.
		operation("METHOD", "_updateOrCreateCase", RenameFunction.class, 1, "name=Created");
		operation("SET", "RECEIVED", RenameFunction.class, 1, "name=Renamed");
		CaseVO caseData = newCase();
		assertEquals("Created", caseData.getCaseName());
		assertEquals("Created", stored(caseData).getCaseName());
		CaseVO result = handler._setTimestamp(caseData, caseData.getLatestTimestamp("RECEIVED"));
		assertEquals("Renamed", result.getCaseName());
		assertEquals("Renamed", stored(caseData).getCaseName());
		assertNotNull(storedTimestamp(caseData, "RECEIVED").getTimestampDate());
	}

	@Test
	public void operationsBetweenTheMarkersAreRolledBackTogether() throws Exception {
		// Operations 2 and 3 sit between the start and end markers. The failure at 3 undoes a's
		// write and propagates, so b at 5 never runs.
		operation("SET", "RECEIVED", StartTransactionFunction.class, 1, null);
		operation("SET", "RECEIVED", RecordFunction.class, 2, "value=a");
		operation("SET", "RECEIVED", FailFunction.class, 3, null);
		operation("SET", "RECEIVED", EndTransactionFunction.class, 4, null);
		operation("SET", "RECEIVED", RecordFunction.class, 5, "value=b");
		CaseVO caseData = newCase();
		assertRefused("failed on purpose", caseData, "RECEIVED");
		assertEquals("", stored(caseData).getCaseInfo());
		// The timestamp is saved first, in a transaction of its own
		assertNotNull(storedTimestamp(caseData, "RECEIVED").getTimestampDate());

		// With the failing operation swapped for the rollback one, a is undone without an error. b
		// still runs and is kept, and the handler reports it was rolled back.
		TestDatabase.execute("UPDATE case_operation SET implementation = ? WHERE case_type_id = ? AND implementation = ?",
				RollbackFunction.class.getName(), caseTypeId, FailFunction.class.getName());
		CaseVO rolledBack = newCase();
		handler._setTimestamp(rolledBack, "RECEIVED", new Date());
		assertTrue(handler.isRolledBack());
		assertEquals("b", stored(rolledBack).getCaseInfo());
	}

	@Test
	public void aTimestampRunsItsOperationsInANewTransaction() throws Exception {
		// With operations in a new transaction, the failure also undoes the timestamp itself, so
		// neither the date nor a is stored.
		setTemplateFlag("RECEIVED", "run_operations_in_new_tx");
		operation("SET", "RECEIVED", RecordFunction.class, 1, "value=a");
		operation("SET", "RECEIVED", FailFunction.class, 2, null);
		CaseVO caseData = newCase();
		assertRefused("failed on purpose", caseData, "RECEIVED");
		assertNull(storedTimestamp(caseData, "RECEIVED").getTimestampDate());
		assertEquals("", stored(caseData).getCaseInfo());

		TestDatabase.execute("DELETE FROM case_operation WHERE case_type_id = ? AND implementation = ?", caseTypeId, FailFunction.class.getName());
		handler._setTimestamp(caseData, "RECEIVED", new Date());
		assertEquals("a", stored(caseData).getCaseInfo());
		TimestampData received = storedTimestamp(caseData, "RECEIVED");
		received.setTimestampDate(new Date(System.currentTimeMillis() + 60000));
		handler._setTimestamp(caseData, received);
		assertEquals(received.getTimestampDate().getTime() / 1000, storedTimestamp(caseData, "RECEIVED").getTimestampDate().getTime() / 1000);

		// With both flags set on CANCEL, setting it still stores the date.
		setTemplateFlag("CANCEL", "run_operations_in_new_tx");
		setTemplateFlag("CANCEL", "ignore_operations");
		handler._setTimestamp(caseData, storedTimestamp(caseData, "CANCEL"));
		assertNotNull(storedTimestamp(caseData, "CANCEL").getTimestampDate());
	}

	@Test
	public void aTimestampIsUpdatedInANewTransaction() throws Exception {
		// Updating the timestamp in its own transaction still runs the SET operation exactly once.
		setTemplateFlag("RECEIVED", "update_timestamp_in_new_tx");
		operation("SET", "RECEIVED", RecordFunction.class, 1, "value=once");
		CaseVO caseData = newCase();
		handler._setTimestamp(caseData, "RECEIVED", new Date());
		assertNotNull(storedTimestamp(caseData, "RECEIVED").getTimestampDate());
		assertEquals("once", stored(caseData).getCaseInfo());
	}

	@Test
	public void theConfiguredOperationsAreListed() throws Exception {
		operation("METHOD", "_updateCase", RecordFunction.class, 1, "value=" + caseTypeId);
		operation("CLEAR", "CANCEL", FailFunction.class, 1, caseTypeId);
		// METHOD operations appear only in the operation list, and CLEAR operations only in the
		// event operation list.
		assertTrue(listed(handler.getDbHandler().getCaseOperationList(), RecordFunction.class));
		assertFalse(listed(handler.getDbHandler().getCaseOperationList(), FailFunction.class));
		assertTrue(listed(handler.getDbHandler().getCaseEventOperationList(), FailFunction.class));
		assertFalse(listed(handler.getDbHandler().getCaseEventOperationList(), RecordFunction.class));
	}

	private boolean listed(List<?> infos, Class implementation) {
		for (Object info : infos) {
			CaseOperationInfo operationInfo = (CaseOperationInfo)info;
			// Matches on both case type and implementation, so operations added by other tests are
			// ignored.
			if (caseTypeId.equals(operationInfo.getCaseTypeId()) && implementation.getName().equals(operationInfo.getImplementation()))
				return true;
		}
		return false;
	}
}
