package com.lannezo.casehandling.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class contains the case timestamps
 *
 *
 */
public class TimestampList implements Serializable {

	/**
	 * Sorted by the comparator, and null until timestamps are first added. The map is keyed by
	 * case timestamp id. The two collections are updated side by side, but the comparator, not the
	 * id, decides set membership.
	 */
	protected SortedSet<TimestampData> timestampSet;
	protected Map<String,TimestampData> timestampMap = new HashMap<String,TimestampData>();
	protected TimestampData lastUpdatedTimestamp;
	protected Comparator<TimestampData> comparator;

	/**
	 * Without a back-reference, the comparator's list field stays null.
	 */
	public TimestampList() {
		comparator = new CaseTimestampComparator();
	}

	public TimestampList(CaseTimestampComparator comparator) {
		comparator.setTimestampList(this);
		this.comparator = comparator;
	}

	public TimestampData getTimestamp(String caseTimestampId) {
		if(timestampMap != null){
			return timestampMap.get(caseTimestampId);
		}
		return null;
	}

	/**
	 * Returns the latest timestamp of specified type
	 *
	 * @param timestampId
	 * @return
	 */
	public TimestampData getLatestTimestampOfType(String timestampId) {

		// Highest sequence wins. A stored timestamp also replaces an unstored one whenever its
		// sequence is not higher, including a lower one.
		if (timestampSet == null) {
			return null;
		}

		TimestampData foundTimestamp = null;
		for (TimestampData actualTimestamp : timestampSet) {

			if (actualTimestamp.getTimestampId().equals(timestampId)) {

				if(foundTimestamp == null){
					foundTimestamp = actualTimestamp;
				}else if (actualTimestamp.getSequence() > foundTimestamp.getSequence()) {
					foundTimestamp = actualTimestamp;
				}else if( !foundTimestamp.isStoredInDB() && actualTimestamp.isStoredInDB()){
					//Prefer a timestamp that is stored in the database over one that is not
					foundTimestamp = actualTimestamp;
				}
			}
		}
		return foundTimestamp;
	}

	/**
	 * Returns the first timestamp of specified type, i.e. the timestamp with lowest sequence number
	 * of timestamps with specified timestamp Id. Returns null if no such timestamp exists.
	 * @param timestampId
	 * @return
	 */
	public TimestampData getFirstTimestampOfType(String timestampId){
		if (timestampSet == null) {
			return null;
		}

		Iterator<TimestampData> it = timestampSet.iterator();
		TimestampData tmp;
		TimestampData data = null;
		// Timestamps with sequence 1000000 or more are never picked, so a type holding only such
		// sequences returns null.
		int sequence = 1000000; //We set the start value to a very high value

		while(it.hasNext()){
			tmp = it.next();
			if(tmp.getTimestampId().equals(timestampId) && tmp.getSequence() < sequence){
				data = tmp;
				sequence = tmp.getSequence();
			}
		}
		return data;
	}

	/**
	 * Returns the latest timestamp of specified type and with specified parent
	 *
	 * @param String timestampId
	 * @return
	 */
	public TimestampData getLatestTimestampOfTypeAndParent(String timestampId, String parentCaseTimestampId){
		// parentCaseTimestampId must not be null because equals is called on it. On equal
		// sequences, the first one in set order is kept, which is the lowest numeric id.
		Iterator<? extends TimestampData> it = timestampSet.iterator();
		TimestampData tmp;
		TimestampData data = null;
		while(it.hasNext()){
			tmp = it.next();
			if(tmp.getTimestampId().equals(timestampId)){
				if(parentCaseTimestampId.equals(tmp.getParentCaseTimestampId())){
					if(data == null || data.getSequence() < tmp.getSequence()){
						data = tmp;
					}
				}
			}
		}

		return data;
	}

	/**
	 * Returns the latest timestamp of specified type and with specified parent and has been set
	 *
	 * @param String timestampId
	 * @return
	 */
	public TimestampData getLatestSetTimestampOfTypeAndParent(String timestampId, String parentCaseTimestampId){
		Iterator<? extends TimestampData> it = timestampSet.iterator();
		TimestampData tmp;
		TimestampData data = null;
		while(it.hasNext()){
			tmp = it.next();
			if(tmp.getTimestampId().equals(timestampId)){
				if(parentCaseTimestampId.equals(tmp.getParentCaseTimestampId())){
					if(data == null || data.getSequence() < tmp.getSequence()){
						// Only timestamps with a date are candidates, so this returns the
						// highest-sequence set one, not the overall latest.
						if(tmp.getTimestampDate() != null){
							data = tmp;
						}
					}
				}
			}
		}

		return data;
	}

	/**
	 * Returns the latest timestamp of specified type and has been set
	 *
	 * @param String timestampId
	 * @return
	 */
	public TimestampData getLatestSetTimestampOfType(String timestampId){
		Iterator<? extends TimestampData> it = timestampSet.iterator();
		TimestampData tmp;
		TimestampData data = null;
		while(it.hasNext()){
			tmp = it.next();
			if(tmp.getTimestampId().equals(timestampId)){
				if(data == null || data.getSequence() < tmp.getSequence()){
					if(tmp.getTimestampDate() != null){
						data = tmp;
					}
				}
			}
		}

		return data;
	}


	/**
	 *
	 * Returns all instances of TimestampData in the list with specified Id
	 *
	 * @param timestampId
	 * @return
	 */
	public List<TimestampData> getTimestampsById(String timestampId){
		ArrayList<TimestampData> result = new ArrayList<TimestampData>();
		for (TimestampData timestampData : timestampSet) {
			// Skips null entries and entries without a timestampId.
			if(timestampData != null && timestampData.getTimestampId() != null && timestampData.getTimestampId().equals(timestampId)){
				result.add(timestampData);
			}
		}
		return result;
	}

	public List getSubTimestamps(TimestampData parent){
		List<TimestampData> result = new ArrayList<TimestampData>();
		TimestampData tmp;
		for(Iterator<TimestampData> it =timestampSet.iterator();it.hasNext();){
			tmp = it.next();
			// The parent itself is left out even if it names itself as parent.
			if(!tmp.getCaseTimestampId().equals(parent.getCaseTimestampId()))
			{
				if(tmp.getParentCaseTimestampId() != null && tmp.getParentCaseTimestampId().equals(parent.getCaseTimestampId()))
				{
					result.add(tmp);
				}
			}
		}
		return result;
	}

	/**
	 * The set is rebuilt from the given collection, but map entries from earlier calls are kept. A
	 * null collection leaves both unchanged.
	 */
	public void setTimestampList(Collection<? extends TimestampData> timestamps) {
		if(timestamps != null){
			Iterator<? extends TimestampData> it = timestamps.iterator();
			TimestampData ts;
			while(it.hasNext()){
				ts = it.next();
				timestampMap.put(ts.getCaseTimestampId(),ts);
			}

			// Elements the comparator finds equal collapse into one set entry, yet each still gets
			// its own map key.
			timestampSet = new TreeSet<TimestampData>(comparator);
			timestampSet.addAll(timestamps);
		}
	}

	/**
	 * If an equal element is already in the set, the set keeps the old one while the map points to
	 * the new one.
	 */
	public void addTimestamp(TimestampData newTimestamp) {
		if (timestampSet == null) {
			timestampSet = new TreeSet<TimestampData>(comparator);
		}
		timestampSet.add(newTimestamp);
		timestampMap.put(newTimestamp.getCaseTimestampId(), newTimestamp);
	}

	public void removeTimestamp(TimestampData timestamp) {
		TimestampData tsData;

		// Iterating a copy lets entries be removed from the set during the loop without a
		// ConcurrentModificationException.
		List<? extends TimestampData> list = new ArrayList<TimestampData>(timestampSet);

		for(Iterator<? extends TimestampData> it = list.iterator(); it.hasNext();){
			tsData = it.next();
			// Matches by type, case and sequence rather than case timestamp id, so every entry
			// matching all three is removed.
			if(tsData.getTimestampId().equals(timestamp.getTimestampId())
					&&  tsData.getCaseId().equals(timestamp.getCaseId())
					&&  tsData.getSequence() == timestamp.getSequence()){
				timestampSet.remove(tsData);
			}
		}
		// A timestamp without a case timestamp id is looked up in the map under "-1" followed by
		// its timestampId.
		if(timestamp.getCaseTimestampId() == null){
			timestampMap.remove("-1" + timestamp.getTimestampId());
		}else{
			timestampMap.remove(timestamp.getCaseTimestampId());
		}
	}

	/**
	 * Returns the live set, not a copy, and null before any timestamp was added.
	 */
	public Collection<? extends TimestampData> getList() {
		return timestampSet;
	}

	public int size() {
		if (timestampSet != null) {
			return timestampSet.size();
		}
		return 0;
	}

	public Iterator iterator() {
		if(timestampSet != null){
			return timestampSet.iterator();
		}
		// When no set exists yet, an empty iterator is returned instead of null.
		return new ArrayList().iterator();
	}

	/**
	 * TreeSet finds elements through the comparator. A timestamp's sequence or id must therefore
	 * not change while it is in the set, or the remove below misses it.
	 */
	public void replaceTimestamp(TimestampData tsData) {
		timestampMap.put(tsData.getCaseTimestampId(), tsData);

		List<? extends TimestampData> list = new ArrayList<TimestampData>(timestampSet);
		TimestampData tsTmp;

		for(Iterator<? extends TimestampData> it = list.iterator(); it.hasNext();){
			tsTmp = it.next();
			if(tsTmp.getCaseTimestampId().equals(tsData.getCaseTimestampId())){
				timestampSet.remove(tsTmp);
				break;
			}
		}
		// Adding after removal re-sorts the timestamp by its current sequence.
		timestampSet.add(tsData);
	}

	/**
	 * Returns true if all DependentTimestamps is set for the latest timestamp of specified type
	 * @param timestampId
	 * @return
	 */
	public boolean dependentTimestampsIsSet(String timestampId){
		// A timestamp of this type must exist, since the check below reads its dependencies.
		TimestampData tsData = getLatestTimestampOfType(timestampId);

		return dependentTimestampsIsSet(tsData);

	}

	/**
	 * Returns true if all DependentTimestamps is set for the specified timestamp
	 * @param tsData
	 * @return
	 */
	public boolean dependentTimestampsIsSet(TimestampData tsData){
		if(tsData.getDependentTimestamps() == null){
			return true;
		}

		TimestampData tsToCheck;
		for(int i=0; i<tsData.getDependentTimestamps().length;i++){
			// Only the first (lowest sequence) timestamp of each dependent type is checked. A
			// dependent type absent from the list counts as set.
			tsToCheck = getFirstTimestampOfType(tsData.getDependentTimestamps()[i]);
			if(tsToCheck != null && tsToCheck.getTimestampDate() == null){
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets which timestamp that has been edited. Timestamplist in webpage should be
	 * positioned so that this timestamp is on top
	 * @param lastUpdatedTimestamp
	 */
	public void setLastUpdatedTimestamp(TimestampData lastUpdatedTimestamp) {
		this.lastUpdatedTimestamp = lastUpdatedTimestamp;
	}

	/**
	 * Returns the value given to setLastUpdatedTimestamp, or null if it was never set.
	 */
	public TimestampData getScrollToTimestamp() {
		return lastUpdatedTimestamp;
	}
}
