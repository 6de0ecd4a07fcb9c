/*
 * Keeps an on-disk cache of carousel modules under CACHE_DIRECTORY/<carousel_id>, so
 * DsmccSystem.init must run first. Each module is stored as one file named "<module_id>-<key>".
 * Directories made with makeDir or makeSrgDir hold named entries, and makeEntry links each entry
 * back to its module file through FileCache.link. Module versions are read, written and deleted
 * through FileCache, keyed by the cache root path.
 */
package net.pelbetro.mhegepg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DsmccCache {
	File mCacheDir;

	/**
	 * Creates the carousel directory and any missing parents. It throws CarouselException if the
	 * directory cannot be made, so callers never get an instance without a root directory.
	 */
	public DsmccCache(int carousel_id, int pid) {

		String path = DsmccSystem.CACHE_DIRECTORY
				+ "/" + Integer.toString(carousel_id);
		mCacheDir = new File(path);

		if (!mCacheDir.exists()) {
			if (!mCacheDir.mkdirs()) {
				Log.e("Cache Root Directory create faild - %s", path);
				throw new CarouselException("Create Directory faild");
			}
		}
	}

	public File makeDir(int module_id, byte[] key) {
		File nDir = new File(mCacheDir, getCacheName(module_id, key));
		if (!nDir.exists()) {
			if (!nDir.mkdir()) {
				Log.e("Cache Root Directory create faild - %s",
						nDir.getAbsolutePath());
				throw new CarouselException("Create Directory faild");
			}
		}
		return nDir;
	}

	/**
	 * Turns the key bytes into text with the platform default charset. For example, module 3 with
	 * key "ab" gives the name "3-ab".
	 */
	private String getCacheName(int module_id, byte[] key) {
		return checkEntryName(module_id + "-" + new String(key));
	}

	/**
	 * Rejects an empty name, ".", "..", and any name containing '/' or NUL. This keeps every name
	 * a single entry directly under its parent directory.
	 */
	private static String checkEntryName(String name) {
		if (name.length() == 0 || name.equals(".") || name.equals("..")
				|| name.indexOf('/') >= 0 || name.indexOf('\0') >= 0) {
			Log.e("Invalid cache entry name - %s", name);
			throw new CarouselException("Invalid entry name");
		}
		return name;
	}

	public static final String SRG_DIR_NAME = "00-0000";

	public File makeSrgDir() {

		File nDir = new File(mCacheDir, SRG_DIR_NAME);
		if (!nDir.exists()) {
			if (!nDir.mkdir()) {
				Log.e("Cache Root Directory create faild - %s",
						nDir.getAbsolutePath());
				throw new CarouselException("Create Directory faild");
			}
		}
		return nDir;
	}

	public void deleteSrgDir() {

		File nDir = new File(mCacheDir, SRG_DIR_NAME);
		if (nDir.exists() && nDir.isDirectory()) {
			try {
				FileCache.deleteDirectory(nDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing if the entry already exists. Otherwise it links the entry to the module file
	 * "<module_id>-<key>" in the cache root, and throws if FileCache.link returns false.
	 */
	public void makeEntry(File subDir, byte[] kind, byte[] name,
			int carousel_id, int module_id, byte[] key) {

		File nFile = new File(subDir, checkEntryName(new String(name)));
		if (!nFile.exists()) {
			if (!FileCache.link(mCacheDir.getAbsolutePath() + "/"
					+ getCacheName(module_id, key), nFile.getAbsolutePath())) {

				Log.e("Cache symbolic link create faild");
				throw new CarouselException("Create Symlink faild");
			}
		}
	}
	
	/**
	 * Writes the module only when its file is missing, so an existing file is never overwritten.
	 * An IOException is printed and not thrown.
	 */
	public void saveFile(byte[] kind, int module_id, byte[] key,
			int version, byte[] data, int offset, int length) {
		File nFile = new File(mCacheDir, getCacheName(module_id, key));
		if (!nFile.exists()) {
	        try (FileOutputStream fout = new FileOutputStream(nFile)) {
	            fout.write(data, offset, length);
	        }
	        catch(IOException e) {
	            e.printStackTrace();
	        }
		}
	}

	/**
	 * Returns -1 when the cache directory no longer exists, so that version never matches a real
	 * one.
	 */
	public int getCachedModuleVers(int module_id) {
		if( mCacheDir!=null && mCacheDir.exists() ) {
			return FileCache.getModuleVers(mCacheDir.getAbsolutePath(), module_id);
		} else {
			return -1;
		}
	}
	
	public void setCacheModuleVers(int module_id, int vers) {
		FileCache.setModuleVers(mCacheDir.getAbsolutePath(), module_id, vers);
	}
	
	public void deleteModule(int module_id) throws IOException {
		if( mCacheDir!=null && mCacheDir.exists() ) {			
			FileCache.deleteModule(mCacheDir, module_id);
		}
	}
	
	public static void test_delete_module(int module_id) {
		DsmccCache cache = new DsmccCache(1, 0);
		try {
			cache.deleteModule(module_id);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
