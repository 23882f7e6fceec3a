/*
 * Shows media files as a pager of full pages above a list of rows, and keeps the two in step
 * through currentPosition and selectPage. refreshList filters the file manager's files into items,
 * notifies both adapters and restarts the background thumbnail loader. startLoading and
 * cancelLoading manage that loader through loadThread and restartPending. The fragment is looked
 * up by the tag "PreviewFragment" and opened by showPreview, which sets downloadMode, listType and
 * selectedFile before the views are built. Video sessions and pending image cache transfers are
 * stopped on page change, back press and pause, and loading waits while any video session is open.
 */
package com.zenlavik;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;
import com.zenlavik.data.AppConfig;
import com.zenlavik.media.MediaFile;
import com.zenlavik.media.StatusListener;
import com.zenlavik.util.DisplayScaler;
import com.zenlavik.widget.FNActionBar;
import com.zenlavik.widget.FNViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PreviewFragment extends Fragment {
	
	Activity activity;
	DisplayScaler layoutScaler;
	FNViewPager viewPager;
	ListView listView;
	
	/**
	 * Set only by showPreview. In download mode the second action button downloads files that are
	 * not yet downloaded and shows share for downloaded ones, and refreshList sets aside
	 * secPostfix files.
	 */
	boolean downloadMode;
	int pageIndex = 0;
	
	FNActionBar actionBar;
	AppConfig fileManager;
	
	private int listType;
	/**
	 * Holds the filtered files that both adapters show, indexed by page position. refreshList
	 * rebuilds it in place and DeleteConfirmListener shrinks it.
	 */
	ArrayList items;
	/**
	 * Filled only in download mode. It maps a lower-cased type 0 file name, with secPostfix
	 * removed, to the file that carried it; those files are kept out of items.
	 */
	HashMap itemsByName;
	/**
	 * Must be non-null before onCreateView, which reads its path to find the starting page.
	 */
	private MediaFile selectedFile; 

	/**
	 * Holds the index into items of the selected page. selectPage reads it to unmark the old row
	 * before overwriting it.
	 */
	int currentPosition;
	/**
	 * Holds the running PreviewThumbnailLoader thread or null. startLoading starts a new loader
	 * only when this is null.
	 */
	volatile Thread loadThread;
	/**
	 * startLoading sets this while the previous load thread is still ending, and cancelLoading
	 * resets it to false.
	 */
	volatile boolean restartPending = false;
	
	private Handler mainHandler;
	
	float lastTouchX, lastTouchY;
	float downTouchX, downTouchY;
	
	private BroadcastReceiver flashReceiver = new FlashInfoReceiver(this);
	
	private ViewPager.OnPageChangeListener pageListener = new PreviewPageChangeListener(this);

	PagerAdapter pagerAdapter = new MediaPagerAdapter(this);

	private AdapterView.OnItemClickListener itemClickListener = new PageClickListener(this);

	BaseAdapter listAdapter = new PreviewListAdapter(this);
	
	private StatusListener fileListener = new FileListener(this);
	
	public PreviewFragment() {
		super();
		// The activity comes from the static MainActivity.instance, not from onAttach, so that
		// static must be set when the fragment is constructed.
		activity = MainActivity.instance;
		restartPending = false;
	}
	
	/**
	 * Both static queries look the fragment up by tag and answer false when there is none.
	 */
	public static boolean isPreviewVisible() {
		PreviewFragment preview =  (PreviewFragment) MainActivity.instance.getSupportFragmentManager().findFragmentByTag("PreviewFragment");
		return preview == null ? false : preview.isVisible();
	}
	
	public static boolean isDownloadPreview() {
		PreviewFragment preview =  (PreviewFragment) MainActivity.instance.getSupportFragmentManager().findFragmentByTag("PreviewFragment");
		return preview == null ? false : preview.downloadMode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These are created here because onCreateView, refreshList and runOnMainThread use them.
		// mainHandler is bound to the thread that runs onCreate.
		actionBar = FNActionBar.getInstance();
		fileManager = AppConfig.getInstance();
		items = new ArrayList();
		itemsByName = new HashMap();
		mainHandler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The action bar's right buttons are reused for this screen: delete first, then download
		// or share, with the third hidden.
		ImageView img = actionBar.getRight1Image();
		img.setImageResource(R.drawable.delete);
		img.setVisibility(View.VISIBLE);
		img.setOnClickListener(new DeleteClickListener(this));

		img = actionBar.getRight2Image();
		img.setImageResource(downloadMode ? R.drawable.download : R.drawable.share);
		img.setVisibility(View.VISIBLE);
		img.setOnClickListener(new ActionClickListener(this));
		
		actionBar.getRight3Image().setVisibility(View.GONE);
		
		layoutScaler = new DisplayScaler(activity, 1080, 1920, 0);
		View v = inflater.inflate(R.layout.fragment_preview, container, false);
		layoutScaler.scaleView(v);
		
		viewPager = (FNViewPager) v.findViewById(R.id.vp);
		listView = (ListView) v.findViewById(R.id.lv);
		
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageListener);
		
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(new ListScrollListener(this));
		
		// refreshList must run before the search below so that items holds the filtered files. If
		// selectedFile is not among them, the first page is shown.
		refreshList();
		
		currentPosition = 0;
		for (int i = 0; i < items.size(); i ++) {
			if (((MediaFile) items.get(i)).path.equals(selectedFile.path)) {
				currentPosition = i;
				break;
			}
		}
		listView.setSelection(currentPosition);
		selectPage(currentPosition);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_FLASH_FILE_INFO");
		// Registered here and unregistered in onDestroyView(), together with the file listener.
		// Android 14 needs the flag for a receiver registered at run time; the broadcast is the app's own.
		if (Build.VERSION.SDK_INT >= 33)
			activity.registerReceiver(flashReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			activity.registerReceiver(flashReceiver, filter);
		
		adjustPreviewHeight();
		
		fileManager.addListener(fileListener);
		return v;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Orientation changes are handled in place. The pager height and action bar are set again,
		// then loading restarts for the pages as they are now laid out.
		super.onConfigurationChanged(newConfig);
		
		adjustPreviewHeight();
		// While the action bar is hidden, a video page with sessionOpen set keeps its overlay and play
		// button hidden after rotation.
		for (int i = 0; i < viewPager.getChildCount(); i ++) {
			Object tag = viewPager.getChildAt(i).getTag();
			if (tag == null) continue;
			
			PlaybackViews holder = (PlaybackViews) tag;
			if (holder.currentItem.type == 0 && holder.sessionOpen && !actionBar.isShown()) {
				holder.overlayLayout.setVisibility(View.INVISIBLE);
				holder.playButton.setVisibility(View.INVISIBLE);
			}
		}
		
		startLoading();
	}
	
	/**
	 * In landscape, the action bar is hidden in cover mode and the pager fills its parent. In
	 * portrait, the bar is shown and the pager is three fifths of the screen width tall; for
	 * example, 1080 pixels wide gives 648.
	 */
	private void adjustPreviewHeight() {
		ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			actionBar.setCoverMode(true);
			actionBar.hide();
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			actionBar.setCoverMode(false);
			actionBar.show();
			lp.height = getResources().getDisplayMetrics().widthPixels * 3 / 5;
		}
		viewPager.setLayoutParams(lp);
	}

	@Override
	public void onDestroyView() {
		// This undoes the two registrations made in onCreateView. unregisterReceiver throws if the
		// receiver is not registered, so these two places must stay paired.
		fileManager.removeListener(fileListener);
		activity.unregisterReceiver(flashReceiver);
		super.onDestroyView();
	}
	
	/**
	 * Returns null while the activity is finishing. An existing preview is returned unchanged
	 * unless force is set. Otherwise a new fragment replaces the container and is pushed on the
	 * back stack, so back returns to the previous screen.
	 */
	public static PreviewFragment showPreview(boolean force, boolean download, int type, MediaFile file) {
		if (MainActivity.instance.isFinishing()) return null;
		
		FragmentManager fm = MainActivity.instance.getSupportFragmentManager();
		PreviewFragment fragment = (PreviewFragment) fm.findFragmentByTag("PreviewFragment");
		
		if (force || fragment == null) {
			fragment = new PreviewFragment();
			// These fields are set before the transaction commits because onCreateView reads them
			// when it builds the views.
			fragment.downloadMode = download;
			fragment.listType = type;
			fragment.selectedFile = file;
			
			fm.beginTransaction().replace(R.id.fl_container, fragment, "PreviewFragment").addToBackStack((String) null).commit();
		}
		return fragment;
	}
	
	/**
	 * Picks the largest unit the size exceeds. For example, 1,572,864 bytes gives "1.5 MB",
	 * exactly 1,048,576 is not above 1 MB and gives "1024.0 KB", and a negative size gives
	 * "unknown". String.format uses the default locale for the decimal mark.
	 */
	static String formatSize(long size) {
		return size > (1024 * 1024 *1024) ? String.format("%.1f GB", size / (1024f * 1024 * 1024)) :
			size > (1024 * 1024) ? String.format("%.1f MB", size / (1024f * 1024)) : 
				size >= 0 ? String.format("%.1f KB", size / 1024f) : "unknown";
	}
	
	/**
	 * Moves the selection to position, which must be a valid index into items. It repaints the old
	 * and new rows, keeps a neighbour of the selection in view, and stops video sessions and cache
	 * transfers on every other attached page. It then requests thumbnails and a cache copy for the
	 * selected page, and finally updates the title and the pager.
	 */
	void selectPage(int position) {
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		
		// Rows are found as children counted from the first visible position, so only rows on
		// screen are repainted here.
		if (currentPosition >= first && currentPosition <= last) {
			FileItemHolder holder = (FileItemHolder) listView.getChildAt(currentPosition - first).getTag();
			holder.itemLayout.setBackgroundResource(R.color.file_list_item_bg);
		}
		
		if (position >= first && position <= last) {
			FileItemHolder holder = (FileItemHolder) listView.getChildAt(position - first).getTag();
			holder.itemLayout.setBackgroundResource(R.color.file_list_item_bg_selected);
		}
		
		// Near either visible edge, the list scrolls one item past the selection, clamped to the
		// list. For example, selecting 0 scrolls to 0, and selecting index 9 of 10 items scrolls
		// to 9.
		if (position - 1 <= first) listView.smoothScrollToPosition(position - 1 < 0 ? 0 : position - 1);
		else if (position + 1 >= last) listView.smoothScrollToPosition(position + 1 > items.size() - 1 ? items.size() - 1 : position + 1);
		
		currentPosition = position;
		
		MediaFile media = (MediaFile) items.get(position);
		if (downloadMode) {
			actionBar.getRight2Image().setImageResource(media.isDownloaded() ? R.drawable.share: R.drawable.download);
		}

		// the selected page goes first, so its thumbnail is fetched first
		ArrayList<PlaybackViews> passive = new ArrayList<PlaybackViews>();
		for (int i = 0; i < viewPager.getChildCount(); i ++) {
			PlaybackViews holder = (PlaybackViews) viewPager.getChildAt(i).getTag();
			// The holder whose state equals position is the selected page; every other attached
			// page is stopped below.
			if (holder.state != position) {
				passive.add(holder);
				// type 0 is a video, type 1 an image
				if (holder.currentItem.type == 0) {
					holder.handler.removeMessages(1);
					holder.handler.removeMessages(0);
					if (holder.sessionOpen) {
						if (holder.videoView.getVisibility() == View.VISIBLE) {
							holder.videoView.stopPlayback();
							holder.videoView.setVisibility(View.GONE);
						} else if (holder.fnVideoView.getVisibility() == View.VISIBLE) {
							holder.fnVideoView.stop();
							holder.fnVideoView.clearDraw();
							holder.fnVideoView.setVisibility(View.GONE);
						}
						holder.controlsLayout.setAnimation(null);
						holder.controlsLayout.setVisibility(View.GONE);
						holder.overlayLayout.setVisibility(View.GONE);
						holder.fullscreenButton.setVisibility(View.VISIBLE);
						holder.positionText.setVisibility(CameraStatus.isNovatek() && !holder.currentItem.isDownloaded() ? View.VISIBLE : View.GONE);
						holder.playButton.setImageResource(android.R.drawable.ic_media_play);
						holder.playButton.setVisibility(View.VISIBLE);
						holder.sessionOpen = false;
						// startLoading refuses while any video page has sessionOpen set, so the flag is
						// cleared first.
						startLoading();
					}
				}
				else if (holder.currentItem.type == 1) {
					// A pending cache request for this image is withdrawn through
					// cancelFileTransfer(path, false). If none was sent, the thumbnail is reset instead.
					if (holder.prepared) {
						CameraController.cancelFileTransfer(holder.currentItem.path, false);
						holder.prepared = false;
					} else {
						holder.thumbnailView.reset();
					}
				}
			} else {
				passive.add(0, holder);
			}
		}

		// In download mode, queues the camera's thumbnail into a ".tmp" sibling for every page whose
		// thumbnail is missing. The selected page was put first, so its request goes out first.
		for (PlaybackViews holder : passive) {
			MediaFile file = holder.currentItem;
			// The request key joins size and time with "|"; for example, size 2048 and time 5 give
			// "2048|5".
			if (downloadMode && !file.getThumbnailFile().exists()) 
				CameraController.downloadThumbnail(file.size + "|" + file.time, new File(file.getThumbnailFile().getAbsolutePath() + ".tmp"), file.path, true, 0);
		}
		
		// Only the selected page can get a cache request. Other holders are skipped, and the loop
		// ends at the first holder whose state equals position.
		for (PlaybackViews holder : passive) {
			if (holder.state != position) continue;
			
			// A cache copy is requested only for a type 1 file with no download, no cache file and
			// no request already sent, and only when needsCache accepts the size. prepared then
			// marks the request so a later page change or pause cancels it.
			if (holder.currentItem.type == 1
					&& !holder.prepared
					&& !holder.currentItem.isDownloaded() && !holder.currentItem.getCacheFile().exists() && AppConfig.getInstance().needsCache(media.size, true)) {
				MediaFile file = holder.currentItem;
				CameraController.downloadFile(file.size + "|" + file.time + "|cache", new File(file.getCacheFile().getAbsolutePath() + ".tmp"), file.path, true, 1, true);
				holder.prepared = true;
			}
			break;
		}
		
		actionBar.setTexts(((MediaFile) items.get(position)).name, null);
		viewPager.setCurrentItem(position);
	}
	
	void runOnMainThread(Runnable r) {
		// mainHandler was created in onCreate(), so posts run on that thread. Calls already on the main
		// thread run inline.
		if (Looper.getMainLooper() != Looper.myLooper()) mainHandler.post(r);
		else r.run();
	}
	
	/**
	 * Example: 3725 seconds is 1 h, 2 min and 5 s and gives "01:02:05", while 125 gives "02:05".
	 * Hours are not capped.
	 */
	static String formatSeconds(int sec) {
		int h = sec / 3600;
		int m = (sec % 3600) / 60;
		int s = sec % 60;
		return h == 0 ? String.format("%02d:%02d", m, s) : String.format("%02d:%02d:%02d", h, m, s);
	}
	
	String formatMillis(long ms) {
		// The milliseconds are cast to int and then truncated to whole seconds; for example,
		// 90,500 ms becomes 90 s and gives "01:30".
		int total = ((int) ms) / 1000;
		int h = total / 3600;
		int m = (total % 3600) / 60;
		int s = total % 60;
		return h == 0 ? String.format("%02d:%02d", m, s) : String.format("%02d:%02d:%02d", h, m, s);
	}
	
	/**
	 * Returns false when no preview exists. Otherwise it stops every video page with sessionOpen set
	 * and calls onBackPressed only if none was stopped; it returns true either way.
	 */
	public static boolean stopPlaybackOrBack(Activity activity) {
		PreviewFragment preview = (PreviewFragment) MainActivity.instance.getSupportFragmentManager().findFragmentByTag("PreviewFragment");
		if (preview != null) {
			// back stays true only when no type 0 page had an open session. A first press with a
			// video open stops it, and a later press goes back.
			boolean back = true;
			for (int i = 0; i < preview.viewPager.getChildCount(); i ++) {
				PlaybackViews holder = (PlaybackViews) preview.viewPager.getChildAt(i).getTag();
				if (holder.currentItem.type == 0) {
					holder.handler.removeMessages(1);
					holder.handler.removeMessages(0);
					if (holder.sessionOpen) {
						if (holder.videoView.getVisibility() == View.VISIBLE) {
							holder.videoView.stopPlayback();
							holder.videoView.setVisibility(View.GONE);
						} else if (holder.fnVideoView.getVisibility() == View.VISIBLE) {
							holder.fnVideoView.stop();
							holder.fnVideoView.clearDraw();
							holder.fnVideoView.setVisibility(View.GONE);
						}
						holder.controlsLayout.setAnimation(null);
						holder.controlsLayout.setVisibility(View.GONE);
						holder.overlayLayout.setVisibility(View.GONE);
						holder.fullscreenButton.setVisibility(View.VISIBLE);
						holder.positionText.setVisibility(CameraStatus.isNovatek() && !holder.currentItem.isDownloaded() ? View.VISIBLE : View.GONE);
						holder.playButton.setImageResource(android.R.drawable.ic_media_play);
						holder.playButton.setVisibility(View.VISIBLE);
						holder.sessionOpen = false;
						preview.startLoading();
						back = false;
					}
				}
			}
			if (back) activity.onBackPressed();
			return true;
		} else return false;
	}
	
	/**
	 * Rebuilds items in the order of fileManager.getFiles(), then notifies both adapters and
	 * restarts loading. currentPosition is left as it is.
	 */
	void refreshList() {
		items.clear();
		itemsByName.clear();
		for (int i = 0; i < fileManager.getFiles().size(); i ++) {
			MediaFile file = (MediaFile) fileManager.getFiles().get(i);
			
			// list type 0 shows all files, 1 only videos, 2 only images
			if ((listType == 0 || listType == 1) && file.type == 0) {
				// Example with postfix "_s": "A_S.MP4" lower-cases to "a_s.mp4", contains "_s.",
				// and is stored under "a.mp4" instead of being listed.
				if (downloadMode && CameraSettings.secPostfix != null && file.name.toLowerCase().contains(CameraSettings.secPostfix + ".")) {
					String name = file.name.toLowerCase();
					itemsByName.put(name.replace(CameraSettings.secPostfix + ".", "."), file);
					continue;
				}
				
				items.add(file);
			} else if ((listType == 0 || listType == 2) && file.type == 1) {
				items.add(file);
			}
		}
		listAdapter.notifyDataSetChanged();
		pagerAdapter.notifyDataSetChanged();
		startLoading();
	}
	
	void cancelLoading() {
		// The loader is interrupted, not waited for, and loadThread is not cleared here. Queued
		// thumbnail transfers with CameraController are cancelled as well.
		if (loadThread != null && !loadThread.isInterrupted()) loadThread.interrupt();
		restartPending = false;
		CameraController.cancelThumbnailTransfers(null);
	}

	void startLoading() {
		cancelLoading();
		// A new loader starts only while loadThread is null and no video page has sessionOpen set.
		restartPending = loadThread != null;
		if (loadThread != null) return;
		
		// no loading while a video is playing
		boolean canLoad = true;
		// Only attached pages are checked, so a video page outside the pager's children does not
		// block loading.
		for (int i = 0; i < viewPager.getChildCount(); i ++) {
			PlaybackViews view = (PlaybackViews) viewPager.getChildAt(i).getTag();
			if (view.currentItem.type == 0 && view.sessionOpen) {
				canLoad = false;
				break;
			}
		}
		if (!canLoad) return;
			
		loadThread = new Thread(new PreviewThumbnailLoader(this));
		loadThread.start();
	}
	
	@Override
	public void onPause() {
		// Loading is cancelled first so no new thumbnail work starts while the pages are being
		// stopped.
		cancelLoading();
		
		// Pending image cache requests are withdrawn and any playing video, also a phone file, is
		// stopped before super.onPause().
			for (int i = 0; i < viewPager.getChildCount(); i ++) {
				Object tag = viewPager.getChildAt(i).getTag();
				if (tag == null) continue;
				
				PlaybackViews holder = (PlaybackViews) tag;
				if (holder.currentItem.type == 1) {
					if (holder.prepared) {
						CameraController.cancelFileTransfer(holder.currentItem.path, false);
						holder.prepared = false;
					}
				}
				else if (holder.currentItem.type == 0) {
					holder.handler.removeMessages(1);
					holder.handler.removeMessages(0);
					// Unlike in selectPage, the video views stay visible here and the play button
					// and controls are not restored; only the session is stopped.
					if (holder.sessionOpen) {
						if (holder.videoView.getVisibility() == View.VISIBLE) {
							holder.videoView.stopPlayback();
						} else if (holder.fnVideoView.getVisibility() == View.VISIBLE) {
							holder.fnVideoView.stop();
						}
						holder.sessionOpen = false;
					}
				}
			}
		
		super.onPause();
	}
}
