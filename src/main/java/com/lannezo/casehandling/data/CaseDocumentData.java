package com.lannezo.casehandling.data;

/**
 *
 * CaseDocumentData is the interface for a case document.
 *
 */
public interface CaseDocumentData extends DocumentData{
}
