package com.zenlavik.data;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/** The app's file manager: storages, and the files of the camera and of the phone. */
public class AppConfig {
	private static AppConfig instance;

	public static synchronized AppConfig getInstance() {
		if (instance == null)
			instance = new AppConfig();
		return instance;
	}

	/** The phone's storage volumes: the primary one, then those named in SECONDARY_STORAGE. */
	public File[] getExternalStorages() {
		ArrayList<File> storages = new ArrayList<File>();
		storages.add(Environment.getExternalStorageDirectory());
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null)
			for (String path : secondary.split(":"))
				storages.add(new File(path));
		return storages.toArray(new File[storages.size()]);
	}

	/** Whether the folder exists or can be made, and can be written. */
	public boolean isUsableStorage(File dir) {
		return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
	}
}
