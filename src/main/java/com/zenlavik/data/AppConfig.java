/*
 * Singleton that lists folders on the camera or the phone and deletes files. Both run on one
 * worker thread, and the results come back to the main thread through a Handler. openFolder and
 * goBack update pathHistory on the caller's thread and then queue FolderListTask. Its result is
 * posted as ListResultTask, which drops listings for folders that are no longer current. Deletes
 * run as DeleteTask and report through DeleteResultTask. Listeners are copied before each
 * notification, so they may add or remove themselves while being told.
 */
package com.zenlavik.data;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.zenlavik.MainActivity;
import com.zenlavik.MyApplication;
import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraSettings;
import com.zenlavik.media.MediaFile;
import com.zenlavik.media.StatusListener;
import com.zenlavik.widget.DownloadListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's file manager: storages, and the files of the camera and of the phone. */
public class AppConfig {
	/**
	 * Set by the first getInstance call and never cleared here.
	 */
	private static AppConfig instance;
	/**
	 * Holds no duplicates, because addListener checks contains first.
	 */
	private final ArrayList<StatusListener> listeners = new ArrayList<StatusListener>();
	/**
	 * Grows by one entry per openFolder; goBack never shrinks it below one entry.
	 */
	private final ArrayList<String> pathHistory = new ArrayList<String>();
	/**
	 * Replaced as a whole by a new root or a successful listing. sort and deletes change it in
	 * place, so lists already handed to listeners see those changes.
	 */
	private ArrayList<MediaFile> files = new ArrayList<MediaFile>();
	/** Whether the folder listed last is on the camera. */
	private boolean isCamera;
	/** Listings and deletes run one after another here, off the main thread. */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	/**
	 * Bound to the main looper, so posted results run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized AppConfig getInstance() {
		if (instance == null)
			instance = new AppConfig();
		return instance;
	}

	/** The phone's storage volumes: the primary one, then those named in SECONDARY_STORAGE. */
	public File[] getExternalStorages() {
		ArrayList<File> storages = new ArrayList<File>();
		storages.add(Environment.getExternalStorageDirectory());
		// SECONDARY_STORAGE is a colon-separated list of paths; when it is unset, only the primary
		// volume is returned.
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null)
			for (String path : secondary.split(":"))
				storages.add(new File(path));
		return storages.toArray(new File[storages.size()]);
	}

	/** Whether the folder exists or can be made, and can be written. */
	public boolean isUsableStorage(File dir) {
		// mkdirs runs only when the folder is missing, so the check may create the folder as a
		// side effect.
		return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
	}

	public void addListener(StatusListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(StatusListener listener) {
		listeners.remove(listener);
	}

	/** The files of the folder listed last, sorted by the "sortType" preference. */
	public ArrayList<MediaFile> getFiles() {
		return files;
	}

	/** The folders opened since the last new root; the last one is the current folder. */
	public List<String> getPathHistory() {
		return pathHistory;
	}

	public String getCurrentFolder() {
		// Null before the first openFolder.
		return pathHistory.isEmpty() ? null : pathHistory.get(pathHistory.size() - 1);
	}

	/**
	 * Lists path, on the camera when isCamera is set and on the phone otherwise. newRoot starts a new
	 * history and drops the files listed before. When done, the listeners get onFinished on the main
	 * thread.
	 */
	public void openFolder(Activity activity, String path, boolean isCamera, boolean newRoot) {
		// getFiles returns an empty list until the new listing arrives.
		if (newRoot) {
			pathHistory.clear();
			files = new ArrayList<MediaFile>();
		}
		// The path is pushed before listing, and ListResultTask compares its result with this
		// entry. Opening another folder in the meantime makes the earlier result stale.
		pathHistory.add(path);
		list(path, isCamera);
	}

	/** Lists the folder before the current one again. */
	public void goBack(Activity activity) {
		// With one entry or none there is nothing to go back to, and nothing is listed.
		if (pathHistory.size() > 1) {
			pathHistory.remove(pathHistory.size() - 1);
			// isCamera from the previous listing decides where the earlier folder is listed.
			list(getCurrentFolder(), isCamera);
		}
	}

	private void list(String path, boolean camera) {
		// Set on the caller's thread before the task is queued, so a later deleteFile uses the new
		// source even before the listing finishes.
		isCamera = camera;
		worker.execute(new FolderListTask(path, camera));
	}

	/** Shares phone files, or the downloads of camera files, with other apps. */
	public void openFile(Activity activity, MediaFile... selection) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		String type = null;
		for (MediaFile file : selection) {
			// Every file, from the camera or the phone, is shared through getDownloadFile. The
			// FileProvider authority is the package name plus ".fileprovider".
			uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file.getDownloadFile()));
			String fileType = file.type == 0 ? "video/*" : file.type == 1 ? "image/*" : "*/*";
			type = (type == null || type.equals(fileType)) ? fileType : "*/*";
		}
		Intent intent;
		// One file is sent as ACTION_SEND with a single stream; more are sent as
		// ACTION_SEND_MULTIPLE with a list. With an empty selection the type stays null and the
		// multiple form is sent with an empty list.
		if (uris.size() == 1) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		} else {
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		intent.setType(type);
		// Lets the receiving app read the content URIs.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent, null));
	}

	/** Queues a download of the camera file in the download list. */
	public void download(MediaFile file) {
		// Goes through MainActivity.instance, so the main activity must exist.
		DownloadListDialog.showDownloadAction(MainActivity.instance, file, false, 2, true);
	}

	/**
	 * Deletes the file on the camera or the phone, off the main thread. Afterwards, on the main
	 * thread, the file leaves getFiles() and the listeners get onUpdate, or onFinished(false) when
	 * the delete failed.
	 */
	public void deleteFile(Activity activity, MediaFile file) {
		// isCamera is captured now, so the delete targets the source of the folder listed last.
		worker.execute(new DeleteTask(file, isCamera));
	}

	/** Queues the camera's thumbnail of the file; ThumbCompleteTask moves it to its thumbnail file. */
	public void requestThumbnail(MediaFile file) {
		// The tag joins size and time with "|"; size 2048 and time 1000 give "2048|1000". The data
		// is written to a .tmp file beside the thumbnail file.
		CameraController.downloadThumbnail(file.size + "|" + file.time, new File(file.getThumbnailFile().getAbsolutePath() + ".tmp"), file.path, false, 0);
	}

	/** Whether a cache copy of size bytes is worth fetching: the size is known and, with checkSpace, it fits in the cache. */
	public boolean needsCache(long size, boolean checkSpace) {
		File cache = new File(MyApplication.getCachePath());
		// Creates the cache folder if needed, so getUsableSpace reads an existing directory.
		cache.mkdirs();
		// A size of 0 or -1 always gives false. A 5 MB file with 4 MB free and checkSpace set also
		// gives false.
		return size > 0 && (!checkSpace || cache.getUsableSpace() > size);
	}

	/**
	 * The camera's new capture at path: it becomes CameraSettings.latestFile and currentFile, and its
	 * thumbnail is queued under the tag "tempThumb".
	 */
	public void update(String path) {
		// Size 0 and time -1, because nothing else is known yet; refreshInfo may still read a
		// stored time for the path.
		CameraSettings.latestFile = new MediaFile(path, 0, -1);
		CameraSettings.currentFile = CameraSettings.latestFile;
		CameraController.downloadThumbnail("tempThumb", new File(CameraSettings.latestFile.getThumbnailFile().getAbsolutePath() + ".tmp"), path, true, 0);
	}

	/** Sorts the files newest first (0) or oldest first (1), folders ahead, and tells the listeners. */
	public void sort(int sortType) {
		// Sorts in place, so lists held by listeners take the new order as well.
		Collections.sort(files, new FileOrder(sortType));
		for (StatusListener listener : new ArrayList<StatusListener>(listeners))
			listener.onUpdate(files);
	}

	/** Folders first, then by time: newest first for sort type 0, oldest first otherwise. */
	private static class FileOrder implements Comparator<MediaFile> {
		final int sortType;

		FileOrder(int sortType) {
			this.sortType = sortType;
		}

		@Override
		public int compare(MediaFile a, MediaFile b) {
			// Folders come before files for every sort type, because the reversal below applies
			// only to the time and name order.
			if (a.folder != b.folder)
				return a.folder ? -1 : 1;
			// Equal times fall back to comparing names, so no two distinct names tie. Times 10 and
			// 20 give -1, and sort type 0 turns that into 1, so the newer file comes first.
			int order = a.time < b.time ? -1 : a.time > b.time ? 1 : a.name.compareTo(b.name);
			return sortType == 0 ? -order : order;
		}
	}

	/** Lists a folder on the worker and hands the result to the main thread. */
	private class FolderListTask implements Runnable {
		final String path;
		final boolean camera;

		FolderListTask(String path, boolean camera) {
			this.path = path;
			this.camera = camera;
		}

		@Override
		public void run() {
			ArrayList<MediaFile> list = null;
			if (camera) {
				// The camera joins folder and name with no separator.
				list = CameraController.listFiles(path.endsWith("/") ? path : path + "/");
			} else {
				// listFiles returns null when the path is not a readable folder, and the listing
				// then counts as failed.
				File[] entries = new File(path).listFiles();
				if (entries != null) {
					list = new ArrayList<MediaFile>();
					for (File entry : entries)
						list.add(new MediaFile(entry));
				}
			}
			if (list != null)
				Collections.sort(list, new FileOrder(MyApplication.getPreferences().getInt("sortType", 0)));
			// A null list is posted too, so listeners learn of the failure.
			handler.post(new ListResultTask(path, list));
		}
	}

	/** Applies a listing, unless another folder was opened meanwhile, and tells the listeners. */
	private class ListResultTask implements Runnable {
		final String path;
		final ArrayList<MediaFile> list;

		ListResultTask(String path, ArrayList<MediaFile> list) {
			this.path = path;
			this.list = list;
		}

		@Override
		public void run() {
			// A result for a folder left before it arrived is dropped, and no listener is told.
			if (!path.equals(getCurrentFolder()))
				return;
			// On failure the previous files stay, and listeners get ok false together with them.
			if (list != null)
				files = list;
			for (StatusListener listener : new ArrayList<StatusListener>(listeners))
				listener.onFinished(list != null, path, files);
		}
	}

	/** Deletes one file on the worker: on the camera through CameraController.deleteFile, on the phone with File.delete. */
	private class DeleteTask implements Runnable {
		final MediaFile file;
		final boolean camera;

		DeleteTask(MediaFile file, boolean camera) {
			this.file = file;
			this.camera = camera;
		}

		@Override
		public void run() {
			// A camera delete counts as done only when the reply's "error" is 0.
			boolean ok = camera ? CameraController.deleteFile(file.path).get("error").equals(0) : new File(file.path).delete();
			handler.post(new DeleteResultTask(file, ok));
		}
	}

	private class DeleteResultTask implements Runnable {
		final MediaFile file;
		final boolean ok;

		DeleteResultTask(MediaFile file, boolean ok) {
			this.file = file;
			this.ok = ok;
		}

		@Override
		public void run() {
			// MediaFile does not override equals, so remove takes out only this same instance from
			// files.
			if (ok)
				files.remove(file);
			for (StatusListener listener : new ArrayList<StatusListener>(listeners)) {
				// Success refreshes the listeners. Failure is reported as a finished operation
				// with ok false on the current folder.
				if (ok)
					listener.onUpdate(files);
				else
					listener.onFinished(false, getCurrentFolder(), files);
			}
		}
	}
}
