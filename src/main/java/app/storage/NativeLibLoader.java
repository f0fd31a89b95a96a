/*
 * Loads a native library by probing a lib directory beside the app's cache directory. It tries the
 * given name, then the name with a .so suffix, then with a lib prefix, and passes the first file
 * that exists to System.load. If no probe loads, it falls back to System.loadLibrary with the
 * original name. It returns false only when that fallback throws.
 */
package app.storage;

import android.content.Context;

import java.io.File;

public class NativeLibLoader {
	
public static boolean loadNativeLibrary(String libname,Context context) {
		

		String soLibPath = "";//JNI模块所在的路径

		try {
			String dirpath = context.getCacheDir().toString();
			if (dirpath.endsWith("/"))
				dirpath = dirpath.substring(0, dirpath.length() - 2);
			int idx = dirpath.lastIndexOf('/');
			if (idx != -1) {
				// Replaces the last path segment with "lib/", e.g. "/data/data/pkg/cache" becomes
				// "/data/data/pkg/lib/".
				dirpath = dirpath.substring(0, idx) + "/lib/";
				soLibPath = dirpath;
			} else {
				soLibPath = "";
			}
		} catch (Throwable ex) {
				// If reading the cache directory throws, the package data directory is searched
				// instead, with no lib segment.
				soLibPath = "/data/data/" + context.getPackageName() + "/";
				ex.printStackTrace();
		}
			
		// An empty search path, from a cache path with no slash, skips file probing and relies on
		// the system search.
		if (soLibPath.length() == 0) {
			try {
				System.loadLibrary(libname);
			} catch (Throwable ex) {
				ex.printStackTrace();
				return false;
			}
			return true;
		}

			String fullPath;
			String short_name = libname;

			File f;
			// 第一步：试试原名字
			// 如果模块已存在，则直接load，否则要System.loadLibrary()
			boolean libLoaded = false;
			fullPath = soLibPath + short_name;
			f = new File(fullPath);
			if (f.exists()) {
				try {
					System.load(fullPath);
					libLoaded = true;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			// 第二步：试试加上“.so”后缀的名字
			// 如果模块已存在，则直接load，否则要System.loadLibrary()
			if (!libLoaded&&(!short_name.endsWith(".so"))) 
			{
				// The name changes build on each other: for libname "foo" the probes are "foo",
				// then "foo.so", then "libfoo.so".
				short_name = short_name + ".so";
				fullPath = soLibPath + short_name;
				f = new File(fullPath);
				if (f.exists()) {
					try {
						System.load(fullPath);
						libLoaded = true;
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}

			// 第三步：试试加上“lib”前缀的名字
			// 如果模块已存在，则直接load，否则要System.loadLibrary()
			if (!libLoaded&&(!short_name.startsWith("lib"))) 
			{
				short_name = "lib" + short_name;
				fullPath = soLibPath + short_name;
				f = new File(fullPath);
				if (f.exists()) {
					try {
						System.load(fullPath);
						libLoaded = true;
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}

			if (!libLoaded) {
				try {
					// Uses the original libname rather than the changed name; System.loadLibrary
					// maps it to the platform file name, e.g. "foo" to "libfoo.so".
					System.loadLibrary(libname);
					libLoaded=true;
				} catch (Throwable ex) {
					ex.printStackTrace();
					return false;
				}
			}
			return true;
		}
}
