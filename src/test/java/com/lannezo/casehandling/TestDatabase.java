package com.lannezo.casehandling;

import com.lannezo.casehandling.dao.JdbcCaseDatabaseHandler;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * SQL on the tests' in-memory database, to configure case types and operations as a user does and
 * to count what is stored.
 */
public class TestDatabase {

	private static int lastCaseType = 100;

	private static Connection connect() throws Exception {
		// The schema is created on the handler's first connection
		new JdbcCaseDatabaseHandler().getCaseTypeName("1");
		Properties settings = new Properties();
		settings.load(TestDatabase.class.getResourceAsStream("/casehandling.properties"));
		return DriverManager.getConnection(settings.getProperty("url"), settings.getProperty("user"), settings.getProperty("password"));
	}

	/**
	 * Runs the statement; returns the generated id of an insert, else the first column of the first
	 * row of a query.
	 */
	public static String execute(String sql, Object... params) throws Exception {
		try (Connection con = connect(); PreparedStatement st = con.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < params.length; i++)
				st.setObject(i + 1, params[i]);
			try (ResultSet rs = st.execute() ? st.getResultSet() : st.getGeneratedKeys()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/**
	 * A new case type with the timestamps of case type 1, for tests that configure operations.
	 */
	public static synchronized String newCaseType() throws Exception {
		String caseTypeId = String.valueOf(++lastCaseType);
		execute("INSERT INTO case_type VALUES (?, ?)", caseTypeId, "Test type " + caseTypeId);
		execute("INSERT INTO case_type_timestamp SELECT ?, timestamp_id, header, sort_order, dependent_timestamps, hidden, enabled_gui, enabled_business_logic,"
				+ " enabled_signature_change, enabled_clear, group_id, run_operations_in_new_tx, update_timestamp_in_new_tx, ignore_operations"
				+ " FROM case_type_timestamp WHERE case_type_id = '1'", caseTypeId);
		return caseTypeId;
	}

	/**
	 * Configures an operation; runOn is METHOD, SET or CLEAR. Returns its id.
	 */
	public static String addOperation(String caseTypeId, String runOn, String runOnEvent, Class implementation, int runOrder, int subRunOrder, String parameters) throws Exception {
		return execute("INSERT INTO case_operation (case_type_id, run_on, run_on_event, implementation, run_order, sub_run_order, parameters) VALUES (?, ?, ?, ?, ?, ?, ?)",
				caseTypeId, runOn, runOnEvent, implementation.getName(), runOrder, subRunOrder, parameters);
	}
}
