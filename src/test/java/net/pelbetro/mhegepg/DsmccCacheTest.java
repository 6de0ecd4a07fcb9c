/*
 * Tests DsmccCache's files under a temporary CACHE_DIRECTORY. Objects are stored as module-key
 * entries in the carousel's directory, and the srg directory 00-0000 holds links to them. Module
 * versions written by one cache are read back by a new cache for the same carousel, and deleting a
 * module removes only that module's objects.
 */
package net.pelbetro.mhegepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DsmccCacheTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		// CACHE_DIRECTORY is static, so each test aims it at its own temporary folder before
		// making a cache.
		DsmccSystem.CACHE_DIRECTORY = tmp.getRoot().getAbsolutePath() + "/cache";
	}

	@Test
	public void entriesLinkToSavedObjects() throws Exception {
		DsmccCache cache = new DsmccCache(7, 0x100);
		byte[] data = "xxHELLOxx".getBytes();
		// Offset 2 and length 5 keep only HELLO of xxHELLOxx, saved as 2-k1 in carousel 7's
		// directory.
		cache.saveFile("fil".getBytes(), 2, "k1".getBytes(), 1, data, 2, 5);
		File dir = cache.makeDir(3, "d1".getBytes());
		File srg = cache.makeSrgDir();
		// Each entry links from the srg directory to the object named by module and key: start
		// links to 2-k1, and sub links to module 3's directory d1.
		cache.makeEntry(srg, "fil".getBytes(), "start".getBytes(), 7, 2, "k1".getBytes());
		cache.makeEntry(srg, "dir".getBytes(), "sub".getBytes(), 7, 3, "d1".getBytes());

		File entry = new File(DsmccSystem.CACHE_DIRECTORY + "/7/00-0000/start");
		assertTrue(Files.isSymbolicLink(entry.toPath()));
		assertEquals("HELLO", new String(Files.readAllBytes(entry.toPath())));
		assertEquals(dir.getCanonicalPath(), new File(srg, "sub").getCanonicalPath());

		cache.deleteSrgDir();
		assertFalse(srg.exists());
		assertTrue(new File(DsmccSystem.CACHE_DIRECTORY + "/7/2-k1").exists());
	}

	@Test
	public void moduleVersionsSurviveANewCache() {
		DsmccCache cache = new DsmccCache(7, 0x100);
		assertEquals(-1, cache.getCachedModuleVers(12));
		cache.setCacheModuleVers(12, 5);
		cache.setCacheModuleVers(1, 9);
		DsmccCache again = new DsmccCache(7, 0x100);
		assertEquals(5, again.getCachedModuleVers(12));
		assertEquals(9, again.getCachedModuleVers(1));
		assertEquals(-1, new DsmccCache(8, 0x100).getCachedModuleVers(12));
	}

	@Test
	public void deletingAModuleRemovesOnlyItsObjects() throws Exception {
		DsmccCache cache = new DsmccCache(7, 0x100);
		cache.saveFile("fil".getBytes(), 1, "a".getBytes(), 1, new byte[] { 1 }, 0, 1);
		cache.saveFile("fil".getBytes(), 12, "a".getBytes(), 1, new byte[] { 2 }, 0, 1);
		File dir = cache.makeDir(1, "d".getBytes());
		new File(dir, "x").createNewFile();
		cache.setCacheModuleVers(1, 3);

		// Module 1's file, its directory with contents and its version record all go, while 12-a
		// stays even though its name also starts with 1.
		cache.deleteModule(1);
		String[] left = new File(DsmccSystem.CACHE_DIRECTORY + "/7").list();
		assertEquals("[12-a]", java.util.Arrays.toString(left));
		assertEquals(-1, cache.getCachedModuleVers(1));
	}
}
