package com.lannezo.casehandling.data;

/**
*
* ExtendedCaseData is the interface for a case with extended data.
*
*/
public interface ExtendedCaseData extends SimpleCaseData{


    /**
	 * Set the specified TimestampList
	 * @param timestampList TimestampList to set
	 */
    public void setTimestampList(TimestampList timestampList);


    /**
	 * get the TimestampList
	 */
    public TimestampList getTimestampList();


    /**
	 * Gets the latest TimestampData of specified type
	 *
	 * @param timestampId
	 */
    public TimestampData getLatestTimestamp(String timestampId);


    /**
	 * Checks if the latest timestamp of specified type has been set
	 *
	 * @param timestampId
	 */
    public boolean checkLatestTimestampSet(String timestampId);
}
