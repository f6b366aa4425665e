/*
 * Abstract base joining the shared case-operation superclass to the validation contract.
 */
package com.lannezo.casehandling.operation.validation;

import com.lannezo.casehandling.operation.BaseCaseOperation;

public abstract class BaseCaseValidation extends BaseCaseOperation implements CaseValidation
{

}
