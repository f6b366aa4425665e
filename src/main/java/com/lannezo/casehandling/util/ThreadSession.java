package com.lannezo.casehandling.util;

import java.util.Map;
import java.util.WeakHashMap;

public class ThreadSession {
	static final ThreadSession threadSession = new ThreadSession();
	
	// Initial capacity of the per-thread map
	static final int HT_SIZE = 7;
	
	boolean java1; // when set, all operations are no-ops
	
	ThreadLocalMap tlm = new ThreadLocalMap();
	
	private ThreadSession() {
	}
	
	public static void put(String key, Object o) {
		threadSession.put0(key, o);
	}

	public static Object get(String key) {
		Object o = threadSession.get0(key);
		if (o != null)
			System.out.println("Found object in cache");
		return o;
	}

	public static void remove(String key) {
		threadSession.remove0(key);
	}

	/**
	 * Returns this thread's live map, not a copy. It is null before the first put or when java1 is
	 * set.
	 */
	public static Map getContext() {
		return threadSession.getContext0();
	}

	private void put0(String key, Object o) {
		if (java1)
			return;
		
		// The map is created lazily on this thread's first put and is never visible to other
		// threads; a thread started later from this one gets a copy of it.
		WeakHashMap ht = (WeakHashMap)tlm.get();
		if (ht == null) {
			ht = new WeakHashMap(HT_SIZE);
			tlm.set(ht);
		}

		// Keys are weakly held. An entry can vanish once nothing else references its key string,
		// so get may return null.
		ht.put(key, o);
		
		System.out.println("Adds case to map, size: " + ht.size());
	}
	
	private Object get0(String key) {
		if (java1)
			return null;
		
		WeakHashMap ht = (WeakHashMap)tlm.get();
        // A null key always yields null here, even though put accepts one.
        if (ht == null || key == null)
                return null;
        
        return ht.get(key);
	}

	private void remove0(String key) {
		if (!java1) {
			WeakHashMap ht = (WeakHashMap)tlm.get();
			if(ht != null)
				ht.remove(key);
		} 
	}
	
	private Map getContext0()  {
		if (java1)
			return null;
		else
			return (WeakHashMap)tlm.get();
	}
}
