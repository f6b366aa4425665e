package com.lannezo.casehandling.dao;

import com.lannezo.casehandling.data.CaseTimestampComparator;
import com.lannezo.casehandling.data.CaseTimestampRelationData;
import com.lannezo.casehandling.data.CaseVO;
import com.lannezo.casehandling.data.DocumentData;
import com.lannezo.casehandling.data.TimestampData;
import com.lannezo.casehandling.data.TimestampDocumentData;
import com.lannezo.casehandling.data.TimestampDocumentVO;
import com.lannezo.casehandling.data.TimestampList;
import com.lannezo.casehandling.data.TimestampVO;
import com.lannezo.casehandling.operation.CaseOperation;
import com.lannezo.casehandling.operation.CaseOperationInfo;
import com.lannezo.exception.ApplicationException;
import com.lannezo.exception.ClientException;
import com.lannezo.exception.LogicException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * CaseDatabaseHandler on JDBC, for CaseVO cases. The settings (driver, url, user, password) are
 * read from casehandling.properties on the class path, and the schema casehandling-schema.sql is
 * created where missing on the first connection. Each call takes a connection and gives it back,
 * unless a transaction begun with beginTransaction is under way: then the calls run on that
 * transaction's connection until endTransaction.
 */
public class JdbcCaseDatabaseHandler implements CaseDatabaseHandler<CaseVO> {

	private static final String SETTINGS = "/casehandling.properties";

	private static final String SCHEMA = "/casehandling-schema.sql";

	/**
	 * A case's timestamps joined with their template in the case's type.
	 */
	private static final String TIMESTAMP_SELECT = "SELECT ct.*, tt.* FROM case_timestamp ct JOIN case_data c ON c.caseId = ct.case_id"
			+ " LEFT JOIN case_type_timestamp tt ON tt.case_type_id = c.caseTypeId AND tt.timestamp_id = ct.timestamp_id WHERE ";

	private static Properties settings;

	/**
	 * The connections of the transactions under way, the innermost first.
	 */
	private final Deque<Connection> transactions = new ArrayDeque<Connection>();

	private interface Work<R> {
		R run(Connection con) throws SQLException, ApplicationException;
	}

	private interface RowReader<R> {
		R read(Connection con, ResultSet rs) throws SQLException;
	}

	private static synchronized Connection openConnection() throws SQLException {
		if (settings == null) {
			Properties properties = new Properties();
			try (InputStream in = JdbcCaseDatabaseHandler.class.getResourceAsStream(SETTINGS)) {
				if (in == null)
					throw new IOException("not found");
				properties.load(in);
				Class.forName(properties.getProperty("driver"));
			} catch (IOException | ClassNotFoundException e) {
				throw new SQLException("Cannot read the database settings " + SETTINGS, e);
			}
			try (Connection con = connect(properties); Statement st = con.createStatement()) {
				st.execute("RUNSCRIPT FROM 'classpath:" + SCHEMA + "'");
			}
			settings = properties;
		}
		return connect(settings);
	}

	private static Connection connect(Properties properties) throws SQLException {
		return DriverManager.getConnection(properties.getProperty("url"), properties.getProperty("user"), properties.getProperty("password"));
	}

	/**
	 * Runs the work on the connection of the transaction under way, or else on a connection of its
	 * own that is given back afterwards.
	 */
	private <R> R withConnection(Work<R> work) throws ApplicationException {
		boolean ownConnection = transactions.isEmpty();
		Connection con = null;
		try {
			con = ownConnection ? openConnection() : transactions.peek();
			return work.run(con);
		} catch (SQLException e) {
			throw new ClientException("Database error: " + e.getMessage(), "", "", "", e);
		} finally {
			if (ownConnection && con != null)
				close(con);
		}
	}

	private static void close(Connection con) {
		try {
			con.close();
		} catch (SQLException e) {
			// Nothing more to give back
		}
	}

	/**
	 * Starts a transaction: the following calls run in it until endTransaction. A transaction begun
	 * inside another is a new one of its own, ended before the outer one.
	 */
	public void beginTransaction() throws ApplicationException {
		try {
			Connection con = openConnection();
			con.setAutoCommit(false);
			transactions.push(con);
		} catch (SQLException e) {
			throw new ClientException("Database error: " + e.getMessage(), "", "", "", e);
		}
	}

	/**
	 * Rolls back what the transaction under way has written so far; it stays under way.
	 */
	public void rollbackTransaction() throws ApplicationException {
		if (!transactions.isEmpty())
			withConnection(con -> {
				con.rollback();
				return null;
			});
	}

	/**
	 * Commits or rolls back the transaction under way and gives back its connection.
	 */
	public void endTransaction(boolean commit) throws ApplicationException {
		Connection con = transactions.pop();
		try {
			if (commit)
				con.commit();
			else
				con.rollback();
		} catch (SQLException e) {
			throw new ClientException("Database error: " + e.getMessage(), "", "", "", e);
		} finally {
			close(con);
		}
	}

	private static PreparedStatement prepare(Connection con, String sql, boolean generatedKeys, Object[] params) throws SQLException {
		PreparedStatement st = generatedKeys ? con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			st.setObject(i + 1, params[i] instanceof Date ? new Timestamp(((Date)params[i]).getTime()) : params[i]);
		return st;
	}

	private static <R> List<R> query(Connection con, String sql, RowReader<R> reader, Object... params) throws SQLException {
		List<R> result = new ArrayList<R>();
		try (PreparedStatement st = prepare(con, sql, false, params); ResultSet rs = st.executeQuery()) {
			while (rs.next())
				result.add(reader.read(con, rs));
		}
		return result;
	}

	private static <R> R first(List<R> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	private static String firstString(Connection con, String sql, Object... params) throws SQLException {
		return first(query(con, sql, (c, rs) -> rs.getString(1), params));
	}

	/**
	 * Runs an insert, update or delete and returns the number of rows written.
	 */
	private static int update(Connection con, String sql, Object... params) throws SQLException {
		try (PreparedStatement st = prepare(con, sql, false, params)) {
			return st.executeUpdate();
		}
	}

	/**
	 * Runs an insert and returns the generated id.
	 */
	private static String insert(Connection con, String sql, Object... params) throws SQLException {
		try (PreparedStatement st = prepare(con, sql, true, params)) {
			st.executeUpdate();
			try (ResultSet keys = st.getGeneratedKeys()) {
				keys.next();
				return keys.getString(1);
			}
		}
	}

	private static String marks(int count) {
		return String.join(", ", Collections.nCopies(count, "?"));
	}

	private static CaseVO readCase(Connection con, ResultSet rs) throws SQLException {
		CaseVO caseData = new CaseVO();
		for (Field field : CaseVO.CASE_FIELDS)
			caseData.setFieldValue(field.getName(), rs.getString(field.getName()));
		return caseData;
	}

	/**
	 * Creates the case and sets its new id on the object given.
	 */
	public CaseVO createCase(CaseVO data) throws ApplicationException {
		Map<String, String> values = data.getFieldValues();
		values.remove("caseId");
		data.setCaseId(withConnection(con -> insert(con, "INSERT INTO case_data (" + String.join(", ", values.keySet()) + ") VALUES ("
				+ marks(values.size()) + ")", values.values().toArray())));
		return data;
	}

	public CaseVO updateCase(CaseVO data) throws ApplicationException {
		Map<String, String> values = data.getFieldValues();
		values.remove("caseId");
		updateFields(data.getCaseId(), values);
		return data;
	}

	public void updateChangedCaseData(CaseVO caseData) throws ApplicationException {
		Map<String, String> values = new LinkedHashMap<String, String>(caseData.getChangedFields());
		values.remove("caseId");
		updateFields(caseData.getCaseId(), values);
	}

	public CaseVO updateCaseStatus(CaseVO caseData) throws ApplicationException {
		updateFields(caseData.getCaseId(), Collections.singletonMap("statusId", caseData.getStatusId()));
		return caseData;
	}

	/**
	 * Updates one of the case's own fields, by field name.
	 */
	public void updateCaseField(String caseId, String fieldName, String fieldValue) throws ApplicationException {
		if (!new CaseVO().getFieldValues().containsKey(fieldName))
			throw new LogicException("{0} is not a field of a case", new Object[]{fieldName});
		updateFields(caseId, Collections.singletonMap(fieldName, fieldValue));
	}

	/**
	 * The keys are names of the case's own fields, which are its columns.
	 */
	private void updateFields(String caseId, Map<String, String> values) throws ApplicationException {
		if (values.isEmpty())
			return;
		List<Object> params = new ArrayList<Object>(values.values());
		params.add(caseId);
		withConnection(con -> update(con, "UPDATE case_data SET " + String.join(" = ?, ", values.keySet()) + " = ? WHERE caseId = ?", params.toArray()));
	}

	/**
	 * Throws a LogicException when no case has the id.
	 */
	public CaseVO getBaseCaseData(String caseId) throws ApplicationException {
		CaseVO caseData = first(withConnection(con -> query(con, "SELECT * FROM case_data WHERE caseId = ?", JdbcCaseDatabaseHandler::readCase, caseId)));
		if (caseData == null)
			throw new LogicException("Errand {0} does not exist", new Object[]{caseId});
		return caseData;
	}

	public void deleteCase(String caseId) throws ApplicationException {
		withConnection(con -> update(con, "DELETE FROM case_data WHERE caseId = ?", caseId));
	}

	/**
	 * Removes the case's documents, timestamps and relations.
	 */
	public void deleteCaseData(String caseId) throws ApplicationException {
		withConnection(con -> update(con, "DELETE FROM timestamp_document WHERE case_id = ?", caseId)
				+ update(con, "DELETE FROM case_timestamp WHERE case_id = ?", caseId)
				+ update(con, "DELETE FROM case_timestamp_relation WHERE case_id1 = ? OR case_id2 = ?", caseId, caseId));
	}

	/**
	 * Cases whose fields equal those set (not null or empty) on the example, joined by OR when the
	 * operator is OR and else by AND; all cases when none is set.
	 */
	public List<CaseVO> searchCases(CaseVO example, String operator) throws ApplicationException {
		List<Object> params = new ArrayList<Object>();
		String where = searchCondition(example, operator, params);
		return withConnection(con -> query(con, "SELECT * FROM case_data" + where + " ORDER BY caseId", JdbcCaseDatabaseHandler::readCase, params.toArray()));
	}

	public int countCases(CaseVO example, String operator) throws ApplicationException {
		List<Object> params = new ArrayList<Object>();
		String where = searchCondition(example, operator, params);
		return Integer.parseInt(withConnection(con -> firstString(con, "SELECT COUNT(*) FROM case_data" + where, params.toArray())));
	}

	private static String searchCondition(CaseVO example, String operator, List<Object> params) {
		List<String> conditions = new ArrayList<String>();
		for (Map.Entry<String, String> entry : example.getFieldValues().entrySet()) {
			if (entry.getValue() != null && !entry.getValue().equals("")) {
				conditions.add(entry.getKey() + " = ?");
				params.add(entry.getValue());
			}
		}
		if (conditions.isEmpty())
			return "";
		return " WHERE " + String.join("OR".equalsIgnoreCase(operator) ? " OR " : " AND ", conditions);
	}

	public String getCaseTypeName(String caseTypeId) throws ApplicationException {
		return withConnection(con -> firstString(con, "SELECT name FROM case_type WHERE case_type_id = ?", caseTypeId));
	}

	/**
	 * The timestamp of the case type's template, or null when the template has none of that id.
	 */
	public TimestampData getTemplateTimestamp(String caseTypeId, String timestampId) throws ApplicationException {
		return first(withConnection(con -> query(con, "SELECT * FROM case_type_timestamp WHERE case_type_id = ? AND timestamp_id = ?",
				JdbcCaseDatabaseHandler::readTemplate, caseTypeId, timestampId)));
	}

	/**
	 * Reads what a timestamp takes from its template: header, sort order, group, flags and
	 * dependents, with the headers of the dependents.
	 */
	private static TimestampVO readTemplate(Connection con, ResultSet rs) throws SQLException {
		TimestampVO ts = new TimestampVO();
		ts.setTimestampId(rs.getString("timestamp_id"));
		ts.setHeader(rs.getString("header"));
		ts.setSortOrder(rs.getInt("sort_order"));
		ts.setGroupId(rs.getString("group_id"));
		ts.setHidden(rs.getBoolean("hidden"));
		ts.setEnabledGUI(rs.getBoolean("enabled_gui"));
		ts.setEnabledBusinessLogic(rs.getBoolean("enabled_business_logic"));
		ts.setEnabledSignatureChange(rs.getBoolean("enabled_signature_change"));
		ts.setEnabledClearTimestamp(rs.getBoolean("enabled_clear"));
		ts.setRunOperationsInNewtransation(rs.getBoolean("run_operations_in_new_tx"));
		ts.setUpdateTimestampInNewTransaction(rs.getBoolean("update_timestamp_in_new_tx"));
		ts.setIgnoreOperations(rs.getBoolean("ignore_operations"));
		String dependents = rs.getString("dependent_timestamps");
		if (dependents != null && !dependents.equals("")) {
			ts.setDependentTimestamps(dependents.split(","));
			List<Object> params = new ArrayList<Object>();
			params.add(rs.getString("case_type_id"));
			Collections.addAll(params, ts.getDependentTimestamps());
			ts.setDependentTimestampNames(String.join(", ", query(con, "SELECT header FROM case_type_timestamp WHERE case_type_id = ? AND timestamp_id IN ("
					+ marks(ts.getDependentTimestamps().length) + ") ORDER BY sort_order", (c, r) -> r.getString(1), params.toArray())));
		}
		return ts;
	}

	/**
	 * Reads the case timestamps that the condition selects; with loadDetails, with their
	 * documents.
	 */
	private static List<TimestampData> readTimestamps(Connection con, boolean loadDetails, String condition, Object... params) throws SQLException {
		return query(con, TIMESTAMP_SELECT + condition, (c, rs) -> {
			TimestampVO ts = readTemplate(c, rs);
			ts.setCaseTimestampId(rs.getString("case_timestamp_id"));
			ts.setCaseId(rs.getString("case_id"));
			ts.setSequence(rs.getInt("sequence_nr"));
			ts.setTimestampDate(rs.getTimestamp("timestamp_date"));
			ts.setTimestampSignature(rs.getString("timestamp_signature"));
			ts.setComment(rs.getString("timestamp_comment"));
			ts.setParentCaseTimestampId(rs.getString("parent_case_timestamp_id"));
			if (loadDetails)
				ts.setDocumentInfoList(query(c, "SELECT * FROM timestamp_document WHERE case_timestamp_id = ?", JdbcCaseDatabaseHandler::readDocument, ts.getCaseTimestampId()));
			return ts;
		}, params);
	}

	public TimestampData getTimestamp(String caseId, String timestampId, String parentCaseTimestampId, boolean loadDetails) throws ApplicationException {
		return first(withConnection(con -> readTimestamps(con, loadDetails, "ct.case_id = ? AND ct.timestamp_id = ? AND ct.parent_case_timestamp_id IS NOT DISTINCT FROM ?"
				+ " ORDER BY ct.sequence_nr DESC", caseId, timestampId, parentCaseTimestampId)));
	}

	/**
	 * Reads the stored timestamp by its case timestamp id; where the timestamp has none that is
	 * usable (isStoredInDB false), by case, timestamp id and sequence. Null when none is stored.
	 */
	public TimestampData getTimestamp(CaseVO caseData, TimestampData timestamp, boolean loadDetails) throws ApplicationException {
		return first(withConnection(con -> timestamp.isStoredInDB()
				? readTimestamps(con, loadDetails, "ct.case_timestamp_id = ? AND ct.case_id = ?", timestamp.getCaseTimestampId(), caseData.getCaseId())
				: readTimestamps(con, loadDetails, "ct.case_id = ? AND ct.timestamp_id = ? AND ct.sequence_nr = ?", caseData.getCaseId(),
						timestamp.getTimestampId(), timestamp.getSequence())));
	}

	public TimestampData getTimestampWithHighestSeq(String caseId, String caseTypeId, String timestampId, boolean loadDetails) throws ApplicationException {
		TimestampData timestamp = first(withConnection(con -> readTimestamps(con, loadDetails, "ct.case_id = ? AND ct.timestamp_id = ? ORDER BY ct.sequence_nr DESC",
				caseId, timestampId)));
		if (timestamp == null)
			throw new LogicException("Timestamp: {0} does not exist on errand: {1}", new Object[]{timestampId, caseId});
		return timestamp;
	}

	public TimestampList getTimestampList(CaseVO caseData, boolean loadDetails) throws ApplicationException {
		TimestampList list = new TimestampList(new CaseTimestampComparator());
		list.setTimestampList(withConnection(con -> readTimestamps(con, loadDetails, "ct.case_id = ?", caseData.getCaseId())));
		return list;
	}

	/**
	 * Stores the timestamps of the case type's template that the case lacks (all of them on a new
	 * case), at sequence 0 and unset, and returns them.
	 */
	public TimestampList createTimestampsForNewCase(CaseVO caseData) throws ApplicationException {
		return withConnection(con -> {
			TimestampList list = new TimestampList(new CaseTimestampComparator());
			for (TimestampVO ts : query(con, "SELECT * FROM case_type_timestamp tt WHERE case_type_id = ? AND NOT EXISTS"
					+ " (SELECT 1 FROM case_timestamp ct WHERE ct.case_id = ? AND ct.timestamp_id = tt.timestamp_id) ORDER BY sort_order",
					JdbcCaseDatabaseHandler::readTemplate, caseData.getCaseTypeId(), caseData.getCaseId()))
				list.addTimestamp(insertTimestamp(con, caseData, ts));
			return list;
		});
	}

	public TimestampData createTimestamp(CaseVO caseData, TimestampData timestamp) throws ApplicationException {
		return withConnection(con -> insertTimestamp(con, caseData, timestamp));
	}

	/**
	 * Stores the timestamp on the case and sets its new case timestamp id on it.
	 */
	private static TimestampData insertTimestamp(Connection con, CaseVO caseData, TimestampData ts) throws SQLException {
		ts.setCaseId(caseData.getCaseId());
		ts.setCaseTimestampId(insert(con, "INSERT INTO case_timestamp (case_id, timestamp_id, sequence_nr, timestamp_date, timestamp_signature, timestamp_comment,"
				+ " parent_case_timestamp_id, sort_order) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", caseData.getCaseId(), ts.getTimestampId(), ts.getSequence(),
				ts.getTimestampDate(), ts.getTimestampSignature(), ts.getComment(), ts.getParentCaseTimestampId(), ts.getSortOrder()));
		return ts;
	}

	/**
	 * Writes the timestamp by its case timestamp id; the case type id is not needed for that.
	 */
	public TimestampData updateTimestamp(String caseTypeId, TimestampData timestamp) throws ApplicationException {
		withConnection(con -> update(con, "UPDATE case_timestamp SET timestamp_date = ?, timestamp_signature = ?, timestamp_comment = ?, sequence_nr = ?,"
				+ " parent_case_timestamp_id = ?, sort_order = ? WHERE case_timestamp_id = ?", timestamp.getTimestampDate(), timestamp.getTimestampSignature(),
				timestamp.getComment(), timestamp.getSequence(), timestamp.getParentCaseTimestampId(), timestamp.getSortOrder(), timestamp.getCaseTimestampId()));
		return timestamp;
	}

	public void updateTimestampSortOrder(List timestampList) throws ApplicationException {
		for (Object timestamp : timestampList) {
			TimestampData ts = (TimestampData)timestamp;
			withConnection(con -> update(con, "UPDATE case_timestamp SET sort_order = ? WHERE case_timestamp_id = ?", ts.getSortOrder(), ts.getCaseTimestampId()));
		}
	}

	/**
	 * Deletes the timestamp and its documents.
	 */
	public void deleteTimestamp(TimestampData timestamp) throws ApplicationException {
		withConnection(con -> update(con, "DELETE FROM timestamp_document WHERE case_timestamp_id = ?", timestamp.getCaseTimestampId())
				+ update(con, "DELETE FROM case_timestamp WHERE case_timestamp_id = ?", timestamp.getCaseTimestampId()));
	}

	public void deleteTimestamp(CaseVO caseData, TimestampData timestamp) throws ApplicationException {
		deleteTimestamp(timestamp);
	}

	private static TimestampDocumentVO readDocument(Connection con, ResultSet rs) throws SQLException {
		TimestampDocumentVO document = new TimestampDocumentVO();
		document.setDocumentId(rs.getString("document_id"));
		document.setCaseId(rs.getString("case_id"));
		document.setCaseTimestampId(rs.getString("case_timestamp_id"));
		document.setLinkName(rs.getString("link_name"));
		document.setContentType(rs.getString("content_type"));
		document.setStorage(rs.getString("storage"));
		document.setDocumentBytes(rs.getBytes("document"));
		return document;
	}

	private static String caseIdOfTimestamp(Connection con, String caseTimestampId) throws SQLException {
		return firstString(con, "SELECT case_id FROM case_timestamp WHERE case_timestamp_id = ?", caseTimestampId);
	}

	public DocumentData getDocument(String caseDocumentId) throws ApplicationException {
		return first(withConnection(con -> query(con, "SELECT * FROM timestamp_document WHERE document_id = ?", JdbcCaseDatabaseHandler::readDocument, caseDocumentId)));
	}

	/**
	 * Stores the document on its case timestamp and sets its new id on it; null when no such
	 * timestamp is stored.
	 */
	public TimestampDocumentData createCaseTimestampDocument(TimestampDocumentData timestampDocument) throws ApplicationException {
		return withConnection(con -> {
			String caseId = caseIdOfTimestamp(con, timestampDocument.getCaseTimestampId());
			if (caseId == null)
				return null;
			timestampDocument.setDocumentId(insert(con, "INSERT INTO timestamp_document (case_id, case_timestamp_id, link_name, content_type, storage, document)"
					+ " VALUES (?, ?, ?, ?, ?, ?)", caseId, timestampDocument.getCaseTimestampId(), timestampDocument.getLinkName(),
					timestampDocument.getContentType(), timestampDocument.getStorage(), timestampDocument.getDocumentBytes()));
			return timestampDocument;
		});
	}

	/**
	 * Moves the document to its new case timestamp; null when no such timestamp or document is
	 * stored.
	 */
	public TimestampDocumentData updateCaseTimestampDocument(TimestampDocumentData timestampDocument) throws ApplicationException {
		return withConnection(con -> {
			String caseId = caseIdOfTimestamp(con, timestampDocument.getNewCaseTimestampId());
			if (caseId == null || update(con, "UPDATE timestamp_document SET case_id = ?, case_timestamp_id = ? WHERE document_id = ?", caseId,
					timestampDocument.getNewCaseTimestampId(), timestampDocument.getDocumentId()) == 0)
				return null;
			timestampDocument.setCaseTimestampId(timestampDocument.getNewCaseTimestampId());
			return timestampDocument;
		});
	}

	/**
	 * Null when no such document is stored.
	 */
	public TimestampDocumentData removeCaseTimestampDocument(TimestampDocumentData document) throws ApplicationException {
		int removed = withConnection(con -> update(con, "DELETE FROM timestamp_document WHERE document_id = ?", document.getDocumentId()));
		return removed == 0 ? null : document;
	}

	public CaseTimestampRelationData createCaseTimestampRelation(CaseTimestampRelationData relation) throws ApplicationException {
		relation.setCaseTimestampRelationId(withConnection(con -> insert(con, "INSERT INTO case_timestamp_relation (case_id1, case_id2, case_relation_type_id)"
				+ " VALUES (?, ?, ?)", relation.getCaseId1(), relation.getCaseId2(), relation.getCaseRelationTypeId())));
		return relation;
	}

	/**
	 * Reads an operation's info with its localized names, descriptions and error messages, keyed
	 * by Locale.
	 */
	private static CaseOperationInfo readOperationInfo(Connection con, ResultSet rs) throws SQLException {
		CaseOperationInfo info = new CaseOperationInfo(rs.getString("parameters"));
		info.setCaseOperationId(rs.getString("case_operation_id"));
		info.setCaseTypeId(rs.getString("case_type_id"));
		info.setImplementation(rs.getString("implementation"));
		info.setRunOrder(rs.getInt("run_order"));
		info.setSubRunOrder(rs.getInt("sub_run_order"));
		info.setRunOnEvent(rs.getString("run_on_event"));
		info.setValidation(rs.getBoolean("validation"));
		info.setFailOnError(rs.getBoolean("fail_on_error"));
		info.setErrorHandler(rs.getBoolean("error_handler"));
		info.setLocalizedNames(new HashMap());
		info.setLocalizedDescriptions(new HashMap());
		info.setLocalizedErrorMessages(new HashMap());
		query(con, "SELECT * FROM case_operation_text WHERE case_operation_id = ?", (c, text) -> {
			Locale locale = Locale.forLanguageTag(text.getString("locale"));
			info.getLocalizedNames().put(locale, text.getString("name"));
			info.getLocalizedDescriptions().put(locale, text.getString("description"));
			return info.getLocalizedErrorMessages().put(locale, text.getString("error_message"));
		}, info.getCaseOperationId());
		return info;
	}

	private List<CaseOperationInfo> getCaseOperationInfos(String condition, Object... params) throws ApplicationException {
		return withConnection(con -> query(con, "SELECT * FROM case_operation WHERE " + condition + " ORDER BY run_order, sub_run_order, case_operation_id",
				JdbcCaseDatabaseHandler::readOperationInfo, params));
	}

	/**
	 * The operations configured on the case's type for the event, created by class name with their
	 * info, in run order then sub run order.
	 */
	private Collection<CaseOperation> getCaseOperations(CaseVO caseData, String runOn, String runOnEvent) throws ApplicationException {
		List<CaseOperation> operations = new ArrayList<CaseOperation>();
		for (CaseOperationInfo info : getCaseOperationInfos("case_type_id = ? AND run_on = ? AND run_on_event = ?", caseData.getCaseTypeId(), runOn, runOnEvent)) {
			try {
				CaseOperation operation = (CaseOperation)Class.forName(info.getImplementation()).newInstance();
				operation.setCaseOperationInfo(info);
				operations.add(operation);
			} catch (ReflectiveOperationException | ClassCastException e) {
				throw new ClientException("Cannot create operation: " + info.getImplementation(), "", "", "", e);
			}
		}
		return operations;
	}

	public Collection<CaseOperation> getCaseOperationsForMethod(CaseVO caseData, String methodId) throws ApplicationException {
		return getCaseOperations(caseData, "METHOD", methodId);
	}

	public Collection<CaseOperation> getCaseOperationsForTimestamp(CaseVO caseData, TimestampData timestamp) throws ApplicationException {
		return getCaseOperations(caseData, "SET", timestamp.getTimestampId());
	}

	public Collection<CaseOperation> getCaseOperationsForTimestampClear(CaseVO caseData, TimestampData timestamp) throws ApplicationException {
		return getCaseOperations(caseData, "CLEAR", timestamp.getTimestampId());
	}

	/**
	 * The info of the operations that run for a timestamp being set or cleared.
	 */
	public List<?> getCaseEventOperationList() throws ApplicationException {
		return getCaseOperationInfos("run_on <> ?", "METHOD");
	}

	/**
	 * The info of the operations that run for a method name.
	 */
	public List<?> getCaseOperationList() throws ApplicationException {
		return getCaseOperationInfos("run_on = ?", "METHOD");
	}
}
