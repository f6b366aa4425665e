/*
 * Carries one timestamp_document row, filled column by column by the JDBC handler's readDocument.
 * Creating a document sets documentId from the generated key, and moving one reads
 * newCaseTimestampId and, once a row is updated, copies it into caseTimestampId.
 */
package com.lannezo.casehandling.data;

import java.io.Serializable;

/**
 * A document kept on a case timestamp. A new case timestamp id that is set moves the document
 * there when it is saved.
 */
public class TimestampDocumentVO implements TimestampDocumentData, Serializable {

	private String documentId;
	/**
	 * On create and move the handler takes the case id from the document's case_timestamp row, not
	 * from this field.
	 */
	private String caseId;
	private String caseTimestampId;
	/**
	 * Read only when the document is moved; it is not cleared afterwards, so after a move it
	 * equals caseTimestampId.
	 */
	private String newCaseTimestampId;
	private String linkName;
	private String contentType;
	private String storage;
	private byte[] documentBytes;

	public String getDocumentId() {
		return documentId;
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public String getCaseTimestampId() {
		return caseTimestampId;
	}

	public void setCaseTimestampId(String caseTimestampId) {
		this.caseTimestampId = caseTimestampId;
	}

	public String getNewCaseTimestampId() {
		return newCaseTimestampId;
	}

	public void setNewCaseTimestampId(String newCaseTimestampId) {
		this.newCaseTimestampId = newCaseTimestampId;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getStorage() {
		return storage;
	}

	public void setStorage(String storage) {
		this.storage = storage;
	}

	public byte[] getDocumentBytes() {
		return documentBytes;
	}

	public void setDocumentBytes(byte[] documentBytes) {
		this.documentBytes = documentBytes;
	}

	/**
	 * The length of the loaded bytes, and 0 when documentBytes is null.
	 */
	public int getDocumentSize() {
		return documentBytes == null ? 0 : documentBytes.length;
	}
}
