/*
 * Holds one case as a set of string fields, plus a timestamp list, related cases, the filter it
 * was read by and an external user. The protected String fields are collected once by reflection
 * into CASE_FIELDS. Reading, copying and change tracking all go through that list by field name
 * rather than through the getters. Change tracking works as snapshot and diff: trackChangedFields
 * stores the current values, and getChangedFields later compares the live values against that
 * snapshot. Timestamp lookups are passed on to the attached TimestampList.
 */
package com.lannezo.casehandling.data;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CaseVO implements ExtendedCaseData, Serializable{

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	static final long serialVersionUID = 7648885682373374100L;
	/**
	 * Every field starts as an empty string rather than null. Any protected String field declared
	 * in this class is picked up by CASE_FIELDS, so setBaseCaseData copies it and change tracking
	 * covers it with no further code. Fields declared in subclasses are not included, since only
	 * CaseVO's own declared fields are scanned.
	 */
	protected String caseId = "";
	protected String parentCaseId = "";
	protected String caseTypeId = "";
	protected String caseTypeName = "";
	protected String iNetwork = "";
	protected String caseName = "";
	protected String cCustomerId = "";
	protected String statusId = "";
	protected String regionId = "";
	protected String districtId = "";
	protected String iInstallationId = "";
	protected String caseInfo = "";
	protected String installerNr = "";
	protected String performDate = "";
	protected String ordererId = "";
	protected String statusName = "";
	protected String caseTypeGroupId = "";
	protected String caseReasonId = "";
	protected String userName = "";
	protected String caseTypeGroupName = "";
	protected String caseTimeConsumption = "";
	protected String performerUnitId = "";
	protected String contactId = "";
	protected String startDate = "";
	protected String endDate = "";
	protected String parentCaseTypeId = "";
	protected String firmContactId = "";
	protected String externalSignature = "";
	protected String sendMailSms = "";
	protected String agreedCaseDate = "";



	public String getCaseId() {
		return caseId;
	}
	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}
	public String getParentCaseId() {
		return parentCaseId;
	}
	public void setParentCaseId(String parentCaseId) {
		this.parentCaseId = parentCaseId;
	}
	public String getCaseTypeId() {
		return caseTypeId;
	}
	public void setCaseTypeId(String caseTypeId) {
		this.caseTypeId = caseTypeId;
	}
	public String getCaseTypeName() {
		return caseTypeName;
	}
	public void setCaseTypeName(String caseTypeName) {
		this.caseTypeName = caseTypeName;
	}
	public String getiNetwork() {
		return iNetwork;
	}
	public void setiNetwork(String iNetwork) {
		this.iNetwork = iNetwork;
	}
	public String getCaseName() {
		return caseName;
	}
	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}
	public String getcCustomerId() {
		return cCustomerId;
	}
	public void setcCustomerId(String cCustomerId) {
		this.cCustomerId = cCustomerId;
	}
	public String getStatusId() {
		return statusId;
	}
	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}
	public String getRegionId() {
		return regionId;
	}
	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}
	public String getDistrictId() {
		return districtId;
	}
	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}
	public String getiInstallationId() {
		return iInstallationId;
	}
	public void setiInstallationId(String iInstallationId) {
		this.iInstallationId = iInstallationId;
	}
	public String getCaseInfo() {
		return caseInfo;
	}
	public void setCaseInfo(String caseInfo) {
		this.caseInfo = caseInfo;
	}
	public String getInstallerNr() {
		return installerNr;
	}
	public void setInstallerNr(String installerNr) {
		this.installerNr = installerNr;
	}
	public String getPerformDate() {
		return performDate;
	}
	public void setPerformDate(String performDate) {
		this.performDate = performDate;
	}
	public String getOrdererId() {
		return ordererId;
	}
	public void setOrdererId(String ordererId) {
		this.ordererId = ordererId;
	}
	public String getStatusName() {
		return statusName;
	}
	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
	public String getCaseTypeGroupId() {
		return caseTypeGroupId;
	}
	public void setCaseTypeGroupId(String caseTypeGroupId) {
		this.caseTypeGroupId = caseTypeGroupId;
	}
	public String getCaseReasonId() {
		return caseReasonId;
	}
	public void setCaseReasonId(String caseReasonId) {
		this.caseReasonId = caseReasonId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getCaseTypeGroupName() {
		return caseTypeGroupName;
	}
	public void setCaseTypeGroupName(String caseTypeGroupName) {
		this.caseTypeGroupName = caseTypeGroupName;
	}
	public String getCaseTimeConsumption() {
		return caseTimeConsumption;
	}
	public void setCaseTimeConsumption(String caseTimeConsumption) {
		this.caseTimeConsumption = caseTimeConsumption;
	}
	public String getPerformerUnitId() {
		return performerUnitId;
	}
	public void setPerformerUnitId(String performerUnitId) {
		this.performerUnitId = performerUnitId;
	}
	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getParentCaseTypeId() {
		return parentCaseTypeId;
	}
	public void setParentCaseTypeId(String parentCaseTypeId) {
		this.parentCaseTypeId = parentCaseTypeId;
	}
	public String getFirmContactId() {
		return firmContactId;
	}
	public void setFirmContactId(String firmContactId) {
		this.firmContactId = firmContactId;
	}
	public String getExternalSignature() {
		return externalSignature;
	}
	public void setExternalSignature(String externalSignature) {
		this.externalSignature = externalSignature;
	}
	public String getSendMailSms() {
		return sendMailSms;
	}
	public void setSendMailSms(String sendMailSms) {
		this.sendMailSms = sendMailSms;
	}
	public String getAgreedCaseDate() {
		return agreedCaseDate;
	}
	public void setAgreedCaseDate(String agreedCaseDate) {
		this.agreedCaseDate = agreedCaseDate;
	}

	/**
	 * The case's own fields: the protected String fields declared above. Change tracking,
	 * setBaseCaseData and the storage go through them by field name.
	 */
	public static final List<Field> CASE_FIELDS = caseFields();

	/**
	 * This and the three fields below are private and are not Strings, so they are outside
	 * CASE_FIELDS: setBaseCaseData does not copy them and changes to them never appear in
	 * getChangedFields.
	 */
	private TimestampList timestampList;
	/**
	 * Keyed by the related case's id; adding a second case with the same id replaces the first.
	 */
	private Map<String, SimpleCaseData> relatedCases = new HashMap<String, SimpleCaseData>();
	private GetCaseFilter readByFilter;
	private String externalUser;
	/**
	 * The field values when trackChangedFields was last called; null while changes are not
	 * tracked.
	 */
	private Map<String, String> trackedValues;

	/**
	 * Keeps declared fields that are protected and of type String; serialVersionUID and the
	 * private fields fail that test. It runs once, when the class initialises, and the result is
	 * unmodifiable so callers cannot add or drop fields.
	 */
	private static List<Field> caseFields() {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : CaseVO.class.getDeclaredFields()) {
			if (Modifier.isProtected(field.getModifiers()) && field.getType() == String.class)
				fields.add(field);
		}
		return Collections.unmodifiableList(fields);
	}

	/**
	 * Returns the values of the case's own fields by field name, in declaration order.
	 */
	public Map<String, String> getFieldValues() {
		// A LinkedHashMap keeps entries in the order of CASE_FIELDS, so getChangedFields reports
		// changes in that same order.
		Map<String, String> values = new LinkedHashMap<String, String>();
		try {
			for (Field field : CASE_FIELDS)
				values.put(field.getName(), (String)field.get(this));
		} catch (IllegalAccessException e) {
			// The checked reflection exception is rethrown unchecked, so callers need no throws
			// clause.
			throw new IllegalStateException(e);
		}
		return values;
	}

	/**
	 * Sets one of the case's own fields by field name.
	 */
	public void setFieldValue(String fieldName, String value) {
		try {
			// Linear search over CASE_FIELDS by exact, case-sensitive name; the first match is set
			// and the method returns at once.
			for (Field field : CASE_FIELDS) {
				if (field.getName().equals(fieldName)) {
					field.set(this, value);
					return;
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		// Reached only when no field matched. For example, setFieldValue("timestampList", x)
		// throws here, because that field is not in CASE_FIELDS.
		throw new IllegalArgumentException("Not a case field: " + fieldName);
	}

	/**
	 * Copies every own field of the given case over this one, caseId included. The cast means the
	 * argument must be a CaseVO; any other SimpleCaseData throws ClassCastException. The timestamp
	 * list, related cases, filter, external user and tracking snapshot are left as they are. With
	 * tracking on, copied values that differ from the snapshot therefore count as changed.
	 */
	public void setBaseCaseData(SimpleCaseData baseCaseData) {
		for (Map.Entry<String, String> entry : ((CaseVO)baseCaseData).getFieldValues().entrySet())
			setFieldValue(entry.getKey(), entry.getValue());
	}

	/**
	 * The status is the statusId field.
	 */
	public void setStatus(String status) {
		setStatusId(status);
	}

	public String getStatus() {
		return getStatusId();
	}

	/**
	 * False whenever tracking is off, since getChangedFields is then empty.
	 */
	public boolean hasChanged() {
		return !getChangedFields().isEmpty();
	}

	/**
	 * Returns the fields changed since trackChangedFields, field name to new value; empty while
	 * changes are not tracked.
	 */
	public Map getChangedFields() {
		Map<String, String> changed = new LinkedHashMap<String, String>();
		// Without a snapshot nothing is compared, and the empty map is returned.
		if (trackedValues != null) {
			for (Map.Entry<String, String> entry : getFieldValues().entrySet()) {
				String old = trackedValues.get(entry.getKey());
				// Null-aware comparison: null to null is unchanged, while null to a value or a
				// value to null is a change. For example, a snapshot with statusId "1" followed by
				// setStatus("3") yields {statusId=3}; setting it back to "1" removes the entry
				// again.
				if (old == null ? entry.getValue() != null : !old.equals(entry.getValue()))
					changed.put(entry.getKey(), entry.getValue());
			}
		}
		return changed;
	}

	public void trackChangedFields() {
		// getFieldValues builds a new map, so later setters do not alter the snapshot; calling
		// this again moves the baseline to the current values.
		trackedValues = getFieldValues();
	}

	public boolean trackingEnabled() {
		return trackedValues != null;
	}

	public SimpleCaseData getRelatedCase(String caseId) {
		return relatedCases.get(caseId);
	}

	public void addRelatedCase(SimpleCaseData theCase) {
		// Uses the case's own id as key; a case with a null id is stored under the null key.
		relatedCases.put(theCase.getCaseId(), theCase);
	}

	public void clearRelatedCases() {
		relatedCases.clear();
	}

	public boolean isCaseType(int caseTypeId) {
		// Compares the decimal form of the number with the stored string, so isCaseType(12)
		// matches "12" but not "012" or " 12".
		return String.valueOf(caseTypeId).equals(this.caseTypeId);
	}

	public void _setReadByFilter(GetCaseFilter filter) {
		this.readByFilter = filter;
	}

	public GetCaseFilter _getReadByFilter() {
		return readByFilter;
	}

	public void setExternalUser(String externalUser) {
		this.externalUser = externalUser;
	}

	public String getExternalUser() {
		return externalUser;
	}

	public void setTimestampList(TimestampList timestampList) {
		this.timestampList = timestampList;
	}

	public TimestampList getTimestampList() {
		return timestampList;
	}

	/**
	 * Returns null while the case has no timestamp list.
	 */
	public TimestampData getLatestTimestamp(String timestampId) {
		if (timestampList == null)
			return null;
		// TimestampList decides which entry of that type counts as the latest.
		return timestampList.getLatestTimestampOfType(timestampId);
	}

	public boolean checkLatestTimestampSet(String timestampId) {
		TimestampData timestamp = getLatestTimestamp(timestampId);
		// A latest timestamp that exists but has a null date counts as not set.
		return timestamp != null && timestamp.getTimestampDate() != null;
	}
}
