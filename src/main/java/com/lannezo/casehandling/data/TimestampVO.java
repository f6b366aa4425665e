/*
 * Holds one case timestamp as the JDBC handler reads and writes it. readTemplate fills the
 * template part from case_type_timestamp, and readTimestamps adds the case_timestamp columns on
 * top. insertTimestamp and updateTimestamp write only the case part back. isStoredInDB decides
 * whether a timestamp is looked up by its case timestamp id or by case, timestamp id and sequence.
 */
package com.lannezo.casehandling.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A timestamp of a case. The flags, header and dependents come from the case type's template;
 * date, signature and comment are the case's own. A case timestamp id that is null, empty or starts
 * with "-1" belongs to a timestamp not yet stored.
 */
public class TimestampVO implements TimestampData, Serializable {

	/**
	 * Set from the generated key by insertTimestamp; updates and deletes find the row by this id
	 * alone.
	 */
	private String caseTimestampId;
	private String caseId;
	private String timestampId;
	/**
	 * Timestamps made by createTimestampsForNewCase keep the default 0; lookups by case and
	 * timestamp id take the row with the highest value.
	 */
	private int sequence;
	private Date timestampDate;
	private String timestampSignature;
	private String comment;
	/**
	 * Matched with IS NOT DISTINCT FROM, so null here selects only rows whose parent is null too.
	 */
	private String parentCaseTimestampId;
	/**
	 * Starts as the template's sort_order and is written back on insert, on update and by
	 * updateTimestampSortOrder.
	 */
	private int sortOrder;
	private String header;
	private String groupId;
	private String groupName;
	private boolean hidden;
	private boolean enabledBusinessLogic;
	private boolean enabledGUI;
	private boolean enabledSignatureChange;
	private boolean enabledClearTimestamp;
	private boolean cleared;
	private boolean ignoreOperations;
	private boolean runOperationsInNewtransation;
	private boolean updateTimestampInNewTransaction;
	/**
	 * Split on "," from the template's dependent_timestamps column; stays null when that column is
	 * null or empty.
	 */
	private String[] dependentTimestamps;
	/**
	 * The headers of the dependents joined by ", " in template sort order; an id the template
	 * lacks adds no name.
	 */
	private String dependentTimestampNames;
	private String[] prohibitedDependentTimestamps;
	/**
	 * Filled with the timestamp's timestamp_document rows only when read with loadDetails;
	 * otherwise it stays null.
	 */
	private List documentInfoList;

	public String getCaseTimestampId() {
		return caseTimestampId;
	}

	public void setCaseTimestampId(String caseTimestampId) {
		this.caseTimestampId = caseTimestampId;
	}

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public String getTimestampId() {
		return timestampId;
	}

	public void setTimestampId(String timestampId) {
		this.timestampId = timestampId;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public Date getTimestampDate() {
		return timestampDate;
	}

	public void setTimestampDate(Date timestampDate) {
		this.timestampDate = timestampDate;
	}

	public String getTimestampSignature() {
		return timestampSignature;
	}

	public void setTimestampSignature(String timestampSignature) {
		this.timestampSignature = timestampSignature;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getParentCaseTimestampId() {
		return parentCaseTimestampId;
	}

	public void setParentCaseTimestampId(String parentCaseTimestampId) {
		this.parentCaseTimestampId = parentCaseTimestampId;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isEnabledBusinessLogic() {
		return enabledBusinessLogic;
	}

	public void setEnabledBusinessLogic(boolean enabledBusinessLogic) {
		this.enabledBusinessLogic = enabledBusinessLogic;
	}

	public boolean isEnabledGUI() {
		return enabledGUI;
	}

	public void setEnabledGUI(boolean enabledGUI) {
		this.enabledGUI = enabledGUI;
	}

	public boolean isEnabledSignatureChange() {
		return enabledSignatureChange;
	}

	public void setEnabledSignatureChange(boolean enabledSignatureChange) {
		this.enabledSignatureChange = enabledSignatureChange;
	}

	public boolean isEnabledClearTimestamp() {
		return enabledClearTimestamp;
	}

	public void setEnabledClearTimestamp(boolean enabledClearTimestamp) {
		this.enabledClearTimestamp = enabledClearTimestamp;
	}

	public boolean isCleared() {
		return cleared;
	}

	public void setCleared(boolean cleared) {
		this.cleared = cleared;
	}

	public boolean ignoreOperations() {
		return ignoreOperations;
	}

	public void setIgnoreOperations(boolean ignoreOperations) {
		this.ignoreOperations = ignoreOperations;
	}

	public boolean isRunOperationsInNewtransation() {
		return runOperationsInNewtransation;
	}

	public void setRunOperationsInNewtransation(boolean runOperationsInNewtransation) {
		this.runOperationsInNewtransation = runOperationsInNewtransation;
	}

	public boolean updateTimestampInNewTransaction() {
		return updateTimestampInNewTransaction;
	}

	public void setUpdateTimestampInNewTransaction(boolean updateTimestampInNewTransaction) {
		this.updateTimestampInNewTransaction = updateTimestampInNewTransaction;
	}

	public String[] getDependentTimestamps() {
		return dependentTimestamps;
	}

	public void setDependentTimestamps(String[] dependentTimestamps) {
		this.dependentTimestamps = dependentTimestamps;
	}

	/**
	 * The dependent timestamp ids separated by commas; null without dependents.
	 */
	public String getDependentTimestampIds() {
		// Joining with "," gives back the text readTemplate split, so {"A","B"} becomes "A,B".
		if (dependentTimestamps == null)
			return null;
		return String.join(",", dependentTimestamps);
	}

	/**
	 * The headers of the dependent timestamps, as the storage read them from the template.
	 */
	public String getDependentTimestampNames() {
		return dependentTimestampNames;
	}

	public void setDependentTimestampNames(String dependentTimestampNames) {
		this.dependentTimestampNames = dependentTimestampNames;
	}

	public String[] getProhibitedDependentTimestamps() {
		return prohibitedDependentTimestamps;
	}

	public void setProhibitedDependentTimestamps(String[] prohibitedDependentTimestamps) {
		this.prohibitedDependentTimestamps = prohibitedDependentTimestamps;
	}

	public List getDocumentInfoList() {
		return documentInfoList;
	}

	public void setDocumentInfoList(List documentInfoList) {
		this.documentInfoList = documentInfoList;
	}

	/**
	 * Compares all that a form can change: the date (to the second, as _timestampChanged does),
	 * the signature and the comment (null as empty) and the cleared mark.
	 */
	public boolean baseDataEquals(TimestampData other) {
		// Both dates go through seconds, so 1500 ms and 1999 ms compare equal, each giving 1.
		return seconds(timestampDate) == seconds(other.getTimestampDate())
				&& text(timestampSignature).equals(text(other.getTimestampSignature()))
				&& text(comment).equals(text(other.getComment()))
				&& cleared == other.isCleared();
	}

	/**
	 * Integer division truncates toward zero, and no real date reaches Long.MIN_VALUE this way, so
	 * a null date equals only another null date.
	 */
	private static long seconds(Date date) {
		return date == null ? Long.MIN_VALUE : date.getTime() / 1000l;
	}

	/**
	 * Lets a null signature or comment equal an empty one.
	 */
	private static String text(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Example: "17" counts as stored, while null, "", "-1" and also "-15" do not, since "-15"
	 * starts with "-1".
	 */
	public boolean isStoredInDB() {
		return caseTimestampId != null && !caseTimestampId.equals("") && !caseTimestampId.startsWith("-1");
	}
}
