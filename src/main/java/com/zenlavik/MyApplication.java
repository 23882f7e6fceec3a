/*
 * Application subclass that loads the default shared preferences and works out the storage and
 * cache paths that other classes read through static members. onCreate keeps the first usable
 * external storage under the app's package folder as an alternative location; getStoragePath and
 * getCachePath return the defaults when the storageType preference is 0 or no alternative was
 * found, and the alternative otherwise.
 */
package com.zenlavik;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.zenlavik.data.AppConfig;
import com.zenlavik.eeyelog.R;
import com.zenlavik.video.BaseVideoApplication;

import java.io.File;

public class MyApplication extends BaseVideoApplication {

	private static SharedPreferences preferences;
	public static String dcimPath;
	private static String defaultStoragePath;
	private static String defaultCachePath;
	private static String cacheFilePath;
	public static String cacheDir;
	public static String thumbsDir;

	public static SharedPreferences getPreferences() {
		return preferences;
	}

	public static String getStoragePath() {
		if (dcimPath == null)
			return defaultStoragePath;
		return getPreferences().getInt("storageType", 0) == 0 ? defaultStoragePath
				: dcimPath;
	}

	public static String getCachePath() {
		if (cacheFilePath == null)
			return defaultCachePath;
		return getPreferences().getInt("storageType", 0) == 0 ? defaultCachePath
				: cacheFilePath;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.this);
		// The default folder sits under DCIM and takes the folder_name string with "!", spaces and
		// dots removed; for example "My Cam.Pro" becomes "MyCamPro".
		defaultStoragePath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).getPath()
				+ "/"
				+ getString(R.string.folder_name).replace("!", "")
						.replace(" ", "").replace(".", "");

		// Stops at the first storage passing isUsableStorage; if none passes, dcimPath and
		// cacheFilePath stay null and both getters return the defaults.
		for (File f : AppConfig.getInstance().getExternalStorages()) {
			File usableFile = new File(f.getAbsolutePath() + "/Android/data/"
					+ getPackageName());
			if (!AppConfig.getInstance().isUsableStorage(usableFile)) {
				continue;
			}
			dcimPath = usableFile.getAbsolutePath() + "/DCIM";
			cacheFilePath = usableFile.getAbsolutePath() + "/cache/file";
			break;
		}

		File externalCacheDir = getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable, so the path is
		// then built by hand under the package folder.
		if (externalCacheDir != null) {
			cacheDir = externalCacheDir.getPath();
		} else {
			cacheDir = Environment.getExternalStorageDirectory().getPath()
					+ "/Android/data/" + this.getPackageName() + "/cache";
		}

		defaultCachePath = cacheDir + "/files";
		thumbsDir = cacheDir + "/thumbs";
	}

}
