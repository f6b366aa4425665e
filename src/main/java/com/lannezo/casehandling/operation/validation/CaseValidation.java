/*
 * Contract for case checks: validate takes case data and timestamp data, answers with a boolean,
 * and may fail with ApplicationException.
 */
package com.lannezo.casehandling.operation.validation;

import com.lannezo.casehandling.data.SimpleCaseData;
import com.lannezo.casehandling.data.TimestampData;
import com.lannezo.casehandling.operation.CaseOperation;
import com.lannezo.exception.ApplicationException;

/**
 * Super class for all case validation classes.
 */
public interface CaseValidation extends CaseOperation
{
   public boolean validate(SimpleCaseData caseData, TimestampData timestampData) throws ApplicationException;
}
