/*
 * Static helpers for the carousel cache folder: recursive delete, symbolic links and a version
 * file per module. A module's objects are found by the name prefix <module>-, and its version is
 * in vers-<module>. deleteModule removes both, so getModuleVers answers -1 afterwards.
 */
package net.pelbetro.mhegepg;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The carousel cache on disk: folders, entries that link to the cached objects, and the version of
 * each cached module, kept in the cache folder as vers-&lt;module&gt;.
 */
public class FileCache {

	/** Deletes a folder and what it holds; links are removed, not followed. */
	public static void deleteDirectory(File dir) throws IOException {
		Path p = dir.toPath();
		// NOFOLLOW_LINKS makes a link to a folder count as a file, so only the link is deleted and
		// its target's contents survive.
		if (Files.isDirectory(p, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
			File[] files = dir.listFiles();
			for (File f : files)
				deleteDirectory(f);
		}
		// Runs after the children are gone, since a folder that still holds files cannot be
		// deleted; a path that is already missing is not an error.
		Files.deleteIfExists(p);
	}

	/** Makes linkPath a symbolic link to target. */
	public static boolean link(String target, String linkPath) {
		try {
			// Returns false and prints the trace when linkPath already exists or links are not
			// supported.
			Files.createSymbolicLink(Paths.get(linkPath), Paths.get(target));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The version kept for the module, or -1 when none was set. */
	public static int getModuleVers(String cacheDir, int module) {
		try {
			// A missing file, or text that is no integer, gives -1; trim allows a trailing
			// newline.
			return Integer.parseInt(new String(Files.readAllBytes(Paths.get(cacheDir, "vers-" + module)),
					StandardCharsets.UTF_8).trim());
		} catch (Exception e) {
			return -1;
		}
	}

	public static void setModuleVers(String cacheDir, int module, int vers) {
		try {
			// Overwrites the earlier version. A write failure is only printed, so getModuleVers
			// may still see the old value or -1.
			Files.write(Paths.get(cacheDir, "vers-" + module), Integer.toString(vers).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Removes the module's cached objects, named &lt;module&gt;-&lt;key&gt;, and its version. */
	public static void deleteModule(File cacheDir, int module) throws IOException {
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			// The prefix includes the dash, so module 1 does not remove module 12's entries.
			if (f.getName().startsWith(module + "-"))
				deleteDirectory(f);
		}
		Files.deleteIfExists(new File(cacheDir, "vers-" + module).toPath());
	}
}
