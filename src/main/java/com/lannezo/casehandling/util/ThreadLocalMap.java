package com.lannezo.casehandling.util;

import java.util.WeakHashMap;

public final class ThreadLocalMap extends InheritableThreadLocal{

	/** Returns a new WeakHashMap with the same key/value pairs as the parent map,
	 * or null if the parent map is null.
	*/
	public final Object childValue(Object parentValue) {
		WeakHashMap ht = ((WeakHashMap)parentValue);
		
		if(ht != null){
			// Copies the entries into a new map, so later puts stay per thread. Values are shared,
			// not copied.
			WeakHashMap newMap = new WeakHashMap();
			newMap.putAll(ht);
			return newMap;
		} else {
			return null;
		}
	}
}
