/*
 * Exercises PageCache's held-back writes, either batched until saveChanges or suspended in nested
 * pairs, and repeated large overwrites of one key, each test under a fresh RequestContext.
 */
package kd.bos.mvc.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;

/** The page cache as a request uses it: writes held back, then flushed to the store. */
class PageCacheTest {

	@BeforeEach
	void context() {
		RequestContext.set(new RequestContext());
	}

	@AfterEach
	void noContext() {
		RequestContext.remove();
	}

	@Test
	void heldBackWritesReachTheStoreOnceAndLast() {
		// With the flag true, writes wait for saveChanges; the remove and the second put are
		// flushed together, leaving 2.
		PageCache batch = new PageCache("pagecachetest.batch", true);
		batch.put("a", "1");
		batch.saveChanges();
		batch.remove("a");
		batch.put(Map.of("a", "2"));
		batch.saveChanges();
		assertEquals("2", PageCache.getCacheValue("pagecachetest.batch", "a"));

		PageCache suspended = new PageCache("pagecachetest.suspended");
		suspended.suspendCommit();
		suspended.suspendCommit();
		suspended.put("b", "x");
		suspended.resumeCommit();
		// Suspends are counted: after one of two resumes the write is still held back.
		assertNull(PageCache.getCacheValue("pagecachetest.suspended", "b"));
		suspended.resumeCommit();
		assertEquals("x", PageCache.getCacheValue("pagecachetest.suspended", "b"));
	}

	@Test
	void overwritingAKeyCountsOnlyTheValueHeld() {
		PageCache pageCache = new PageCache("pagecachetest.size");
		// Each of 25 rounds writes two 1 MiB values to one key; the last is 'a' plus 24,
		// upper-cased: Y.
		for (char c = 'a'; c < 'a' + 25; c++) {
			pageCache.put("data", String.valueOf(c).repeat(1024 * 1024));
			pageCache.put(Map.of("data", String.valueOf(c).toUpperCase().repeat(1024 * 1024)));
		}
		assertEquals("Y", pageCache.get("data").substring(0, 1));
	}
}
