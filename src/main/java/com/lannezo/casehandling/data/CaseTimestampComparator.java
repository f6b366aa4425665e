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
     * count as 999, so e.g. sequence 2 with ids "7" and "abc" compares 7 against 999.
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

    	// In a TreeSet, equal sequence plus equal parsed id means the same element. Two unsaved
    	// timestamps with one sequence both parse to 999, so the second is dropped on add.
    	if(seq1 == seq2){

            //Handle situations when sequence is not set or when sequence is equals
            //This will decide that the last shown timestamp in the list is the created or logically in top
        	return id1 - id2;
        }
        return seq1 - seq2;
    }

    @Override
    public boolean equals(Object obj) {
    	TimestampData t1 = (TimestampData) this;
        TimestampData t2 = (TimestampData) obj;

        return t1.getCaseTimestampId().equals(t2.getCaseTimestampId());
    }
}
