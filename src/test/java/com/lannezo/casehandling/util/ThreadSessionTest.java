/*
 * Checks that ThreadSession keeps one value per thread for a key and that remove clears it.
 */
package com.lannezo.casehandling.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ThreadSessionTest {

	@Test
	public void valuesArePerThread() throws Exception {
		final String key = "case";
		ThreadSession.put(key, "mine");
		// An array lets the anonymous thread hand its read back; join makes it visible.
		final Object[] seen = new Object[1];
		Thread other = new Thread() {
			public void run() {
				seen[0] = ThreadSession.get(key);
				ThreadSession.put(key, "theirs");
			}
		};
		other.start();
		other.join();
		assertEquals("mine", seen[0]);
		assertEquals("mine", ThreadSession.get(key));
		ThreadSession.remove(key);
		assertNull(ThreadSession.get(key));
	}
}
