/*
 * Records the app's data directory and its "cache" subdirectory from PackageManager. DsmccCache
 * builds every path from CACHE_DIRECTORY, so this must run before any cache is created.
 */
package net.pelbetro.mhegepg;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DsmccSystem {
	public static String DATA_DIRECTORY;
	public static String CACHE_DIRECTORY;

	public static void init(Context cont) {
		PackageManager m = cont.getPackageManager();
		PackageInfo p = null;
		try {
			p = m.getPackageInfo(cont.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		DATA_DIRECTORY = p.applicationInfo.dataDir;
		CACHE_DIRECTORY = p.applicationInfo.dataDir + "/cache";
	}

}
