package com.lannezo.casehandling.data;

import java.io.Serializable;
import java.util.Comparator;

/**
*
* CaseTimestampComparator is the comparator class for CaseTimestampList.
*
*/
public class CaseTimestampComparator implements Comparator<TimestampData>, Serializable{


    /**
     * Set only through the TimestampList constructor that takes a comparator; stays null with the
     * default constructor. compare never reads it.
     */
    protected TimestampList tsList;

    public void setTimestampList(TimestampList tsList){
        this.tsList = tsList;
    }

    /**
     * Orders by sequence, then by numeric case timestamp id. Ids that are null or not numeric
     * count as 999, so e.g. sequence 2 with ids "7" and "abc" compares 7 against 999. Equal
     * numeric ids are then ordered by timestamp id and by the case timestamp id as given.
     */
    public int compare(TimestampData t1, TimestampData t2) {

    	int seq1 = t1.getSequence();
    	int seq2 = t2.getSequence();
    	int id1 = 999;
    	int id2 = 999;
    	try{
    		id1 = Integer.parseInt(t1.getCaseTimestampId());
    	}catch (Exception e) {
		}
    	try{
    		id2 = Integer.parseInt(t2.getCaseTimestampId());
    	}catch (Exception e) {
		}

    	// In a TreeSet, a compare of 0 means the same element. Unsaved timestamps of one sequence
    	// can parse to one id (999 for null or not numeric), so their types and ids as given tell
    	// them apart.
    	if(seq1 == seq2){

            //Handle situations when sequence is not set or when sequence is equals
            //This will decide that the last shown timestamp in the list is the created or logically in top
        	if(id1 == id2){
        		int byType = String.valueOf(t1.getTimestampId()).compareTo(String.valueOf(t2.getTimestampId()));
        		return byType != 0 ? byType : String.valueOf(t1.getCaseTimestampId()).compareTo(String.valueOf(t2.getCaseTimestampId()));
        	}
        	return id1 - id2;
        }
        return seq1 - seq2;
    }

    /**
     * Comparators of the same class order alike, since compare reads no field.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
