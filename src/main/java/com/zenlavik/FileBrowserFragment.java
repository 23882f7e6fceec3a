/*
 * One tab page of the file browser, built by newInstance with its tab, side, file type and view
 * mode. onCreateView creates a list and a grid over the same items, registers the file-info
 * receiver and the file-manager listener, then calls refresh. refresh rebuilds items from
 * AppConfig's files, notifies both adapters and restarts the thumbnail loader. onDestroyView
 * undoes the registrations and stops the loader. The selection lives both in the files' selected
 * flags and in selectedFiles, and changes are reported through SelectionCountListener.
 */
package com.zenlavik;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraSettings;
import com.zenlavik.data.AppConfig;
import com.zenlavik.media.MediaFile;
import com.zenlavik.media.StatusListener;
import com.zenlavik.util.DisplayScaler;

import java.util.ArrayList;
import java.util.HashMap;

/** One tab page of FileListFragment: the current folder's folders and files of one type, as a list or a grid. */
public class FileBrowserFragment extends Fragment {
	/**
	 * Read once when the fragment object is created, so a later change to MainActivity.instance
	 * does not reach this page.
	 */
	Activity activity = MainActivity.instance;
	AppConfig fileManager = AppConfig.getInstance();
	DisplayScaler layoutScaler;
	ListView listView;
	GridView gridView;
	/**
	 * Both adapters exist for the page's whole life, and every change notifies both, whichever
	 * view is shown.
	 */
	FileListAdapter listAdapter = new FileListAdapter(this);
	FileGridAdapter gridAdapter = new FileGridAdapter(this);
	/**
	 * The rows both adapters show. Only refresh fills it, and it is cleared first each time.
	 */
	ArrayList<MediaFile> items = new ArrayList<MediaFile>();
	/** Second-stream videos, under the lower-cased name of the video they belong to. */
	HashMap<String, MediaFile> itemsByName = new HashMap<String, MediaFile>();
	/**
	 * Kept in step with the selected flags of items by refresh and setAllSelected. The selection
	 * bar's buttons act on this list.
	 */
	ArrayList<MediaFile> selectedFiles = new ArrayList<MediaFile>();
	SelectionCountListener selectionListener;
	/** True for the camera's files, which can be downloaded. */
	boolean downloadEnabled;
	/** tabIndex is the page's position; fileType 0 shows all, 1 videos, 2 photos; viewMode 0 is the list, 1 the grid. */
	int tabIndex, fileType, viewMode;
	/** FileListScrollListener's baseline, -1 until the first scroll. */
	int lastFirstVisible = -1, lastTop = -1;
	/**
	 * Shared with the loader thread, which clears it when it ends. volatile lets both threads see
	 * each assignment.
	 */
	volatile Thread thumbnailThread;
	/** Set by startThumbnailLoading while the previous thread is still ending; that thread then starts a new one. */
	volatile boolean restartPending = false;
	/**
	 * Registered in onCreateView and unregistered in onDestroyView. unregisterReceiver throws for
	 * a receiver that is not registered, so the two methods must stay paired.
	 */
	private BroadcastReceiver flashReceiver = new FileItemInfoReceiver(this);
	private StatusListener operationCallback = new FileOperationCallback(this);

	/**
	 * Fields are set on the new object before it is attached. onCreateView reads viewMode, and
	 * refresh reads downloadEnabled and fileType.
	 */
	static FileBrowserFragment newInstance(int tabIndex, boolean isCamera, int fileType, int viewMode) {
		FileBrowserFragment page = new FileBrowserFragment();
		page.tabIndex = tabIndex;
		page.downloadEnabled = isCamera;
		page.fileType = fileType;
		page.viewMode = viewMode;
		return page;
	}

	void setSelectionListener(SelectionCountListener listener) {
		selectionListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutScaler = new DisplayScaler(activity, 1080, 1920, 0);
		FrameLayout view = new FrameLayout(activity);
		// The tab bar lies over the top of the page, so the list starts with a spacer of its height
		// and the grid with a padding.
		listView = new ListView(activity);
		gridView = new GridView(activity);
		View spacer = new View(activity);
		spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, FileListFragment.getTabHeight()));
		listView.addHeaderView(spacer, null, false);
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(new FileListScrollListener(this));
		// The grid always has three columns, whatever the screen size.
		gridView.setNumColumns(3);
		gridView.setPadding(0, FileListFragment.getTabHeight(), 0, 0);
		gridView.setClipToPadding(false);
		gridView.setAdapter(gridAdapter);
		gridView.setOnScrollListener(new FileListScrollListener(this));
		// Exactly one of the two views is shown. A viewMode other than 0 or 1 leaves both hidden.
		listView.setVisibility(viewMode == 0 ? View.VISIBLE : View.GONE);
		gridView.setVisibility(viewMode == 1 ? View.VISIBLE : View.GONE);
		view.addView(listView);
		view.addView(gridView);

		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_FLASH_FILE_INFO");
		// Android 14 needs the flag for a receiver registered at run time; the broadcast is the app's own.
		if (Build.VERSION.SDK_INT >= 33)
			activity.registerReceiver(flashReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			activity.registerReceiver(flashReceiver, filter);
		// The listener is added before the first refresh and removed in onDestroyView, so the page
		// hears file-manager events only while its view exists.
		fileManager.addListener(operationCallback);
		refresh();
		return view;
	}

	@Override
	public void onDestroyView() {
		// The loader is stopped before the listener and receiver go, so no thumbnail work is left
		// running for a destroyed view.
		stopThumbnailLoading();
		fileManager.removeListener(operationCallback);
		activity.unregisterReceiver(flashReceiver);
		super.onDestroyView();
	}

	/**
	 * getView is non-null only after onCreateView has returned and until the view is destroyed.
	 * Callers check this before calling refresh.
	 */
	boolean isReady() {
		return getView() != null;
	}

	/** Shown and the pager's current page. */
	boolean isActive() {
		return isVisible() && getUserVisibleHint();
	}

	/**
	 * Rebuilds items from the file manager: folders, then videos and photos as fileType allows. In
	 * camera mode a video whose name holds the second-stream postfix goes to itemsByName instead.
	 */
	void refresh() {
		// All three collections are emptied first. selectedFiles is then rebuilt only from kept
		// items whose selected flag is still set.
		items.clear();
		itemsByName.clear();
		selectedFiles.clear();
		for (MediaFile file : fileManager.getFiles()) {
			// Only the camera side pairs videos. With secPostfix P, a video named "A" + P + ".MP4"
			// is stored under key "a.mp4" and matches the main video "A.MP4" by its lower-cased
			// name. The paired video never becomes a row of its own.
			if (downloadEnabled && file.type == 0 && CameraSettings.secPostfix != null && file.name.toLowerCase().contains(CameraSettings.secPostfix + ".")) {
				itemsByName.put(file.name.toLowerCase().replace(CameraSettings.secPostfix + ".", "."), file);
				continue;
			}
			// Folders are always kept. fileType 1 keeps type 0, fileType 2 keeps type 1, and 0
			// keeps both. A non-folder of any other type is never shown.
			if (file.folder || (fileType != 2 && file.type == 0) || (fileType != 1 && file.type == 1)) {
				items.add(file);
				if (file.selected)
					selectedFiles.add(file);
			}
		}
		listAdapter.notifyDataSetChanged();
		gridAdapter.notifyDataSetChanged();
		// Each refresh restarts thumbnail loading for the new items.
		startThumbnailLoading();
	}

	/** The items that can be selected: files, not folders or titles. */
	int getSelectableCount() {
		// Size -1 marks a title row, so title rows and folders are left out of the count.
		int count = 0;
		for (MediaFile item : items)
			if (item.size != -1 && !item.folder)
				count++;
		return count;
	}

	/**
	 * Title rows and folders keep their flags. Deselecting clears the list and sets no entries.
	 * With 12 selectable files the listener gets (12, 12) after selecting all and (12, 0) after
	 * deselecting.
	 */
	void setAllSelected(boolean selected) {
		selectedFiles.clear();
		for (MediaFile item : items) {
			if (item.size == -1 || item.folder)
				continue;
			item.selected = selected;
			if (selected)
				selectedFiles.add(item);
		}
		listAdapter.notifyDataSetChanged();
		gridAdapter.notifyDataSetChanged();
		if (selectionListener != null)
			selectionListener.onSelectionChanged(getSelectableCount(), selectedFiles.size());
	}

	void stopThumbnailLoading() {
		// thumbnailThread stays assigned until the thread itself clears it.
		if (thumbnailThread != null && !thumbnailThread.isInterrupted())
			thumbnailThread.interrupt();
		// Clearing the flag stops a thread that is ending from starting a replacement after a
		// plain stop.
		restartPending = false;
		// The transfers are cancelled together with the thread, so pending downloads of old
		// thumbnails do not keep running.
		CameraController.cancelThumbnailTransfers(null);
	}

	void startThumbnailLoading() {
		stopThumbnailLoading();
		// stopThumbnailLoading has just cleared the flag. If the old thread is still assigned, the
		// flag is set and no new thread starts here: the old thread starts it when it ends. This
		// keeps at most one loader per page.
		restartPending = thumbnailThread != null;
		if (thumbnailThread != null)
			return;
		thumbnailThread = new Thread(new ThumbnailLoader(this));
		thumbnailThread.start();
	}
}
