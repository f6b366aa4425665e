/*
 * Describes a case document: its owning case, raw bytes and size, content type, link name, a
 * settable document id and a storage value.
 */
package com.lannezo.casehandling.data;

/**
 *
 * DocumentData is the interface for a case document.
 *
 */
public interface DocumentData {

	public String getCaseId();
	public byte[] getDocumentBytes();
	public int getDocumentSize();
	public String getStorage();
	public void setStorage(String storage);
	public String getContentType();
	public String getLinkName();
	public void setDocumentId(String documentId);
	public String getDocumentId();

}
