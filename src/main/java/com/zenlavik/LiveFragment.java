/*
 * Hosts the live camera preview and the control overlay drawn over it. Static helpers find the
 * attached instance by the "LiveFragment" tag, so other code can redraw, stop or query it without
 * holding a reference; they skip the view work when no such fragment is attached. View changes run
 * through runOnUiThread inside small Runnable classes such as UiUpdateTask. uiHandler carries
 * queued messages: 0 for the clock, 1 while something is recording, and 4, sent by
 * playShutterSound. onCreate loads the sounds, onCreateView binds the views and calls initViews,
 * and onResume and onPause register and remove the broadcast receiver and the file listener as a
 * pair.
 */
package com.zenlavik;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;
import com.zenlavik.data.AppConfig;
import com.zenlavik.media.StatusListener;
import com.zenlavik.util.DisplayScaler;
import com.zenlavik.util.WifiHelper;
import com.zenlavik.video.FNVideoView;
import com.zenlavik.video.VideoViewListener;
import com.zenlavik.widget.FNActionBar;

import java.util.HashMap;

public class LiveFragment extends Fragment {
	/**
	 * Read once, when the fragment is constructed; later changes to MainActivity.instance do not
	 * reach this field.
	 */
	Activity activity = MainActivity.instance;

	private RelativeLayout previewLayout;
	RelativeLayout reconnectLayout, controlBarLayout;
	LinearLayout timelapseLayout, resolutionLayout, recordingLayout, busyLayout;

	private ImageView optionImage;
	/**
	 * These views, and the ones below, are looked up again on every initViews call, so code must
	 * read them from the fields each time rather than keep its own copies.
	 */
	ImageView sdcardImage, ctrlImage, videoImage, photoImage, thumbImage, hdrImage, recordingImage, wifiImage, batteryImage, galleryImage;

	TextView resolutionText, resolutionMsgText, timelapseText, dateText, timeText, recordingTypeText, recordingTimeText, noStreamingText;

	/**
	 * Bound in onCreateView rather than initViews, so it stays the same view across orientation
	 * changes.
	 */
	FNVideoView videoView;
	private DisplayScaler screenHelper;
	private RelativeLayout includeLayout;

	ProgressBar progressBar;
	WifiHelper wifiHelper;
	AppConfig fileManager;

	/**
	 * Only interrupted here, in onPause; the thread itself is assigned elsewhere.
	 */
	Thread batteryThread;

	/**
	 * Maps "rec_start", "rec_stop" and "shutter" to the sample ids that soundPool.load returned in
	 * onCreate.
	 */
	HashMap sounds;
	SoundPool soundPool;

	/**
	 * recordSeconds starts at -1, and UiUpdateTask sets it back to -1 whenever nothing is
	 * recording.
	 */
	int recordSeconds = -1, retryCount = 0;
	/**
	 * showControls is read by UiUpdateTask, reset to true by initViews and toggled by
	 * VideoViewClickListener; keepPlaying makes stopLive leave the video running.
	 */
	boolean burstRunning = false, skipNextClick = false, showControls = true, keepPlaying = false;
	/** Whether the listing that ThumbClickListener asked for is running: FileListCallback acts on that one only. */
	boolean folderAsked;

	/**
	 * Each listener is created once per instance, so onPause unregisters the same receiver object
	 * that onResume registered; unregisterReceiver needs that exact object.
	 */
	private VideoViewListener viewListener = new LiveVideoListener(this);
	private BroadcastReceiver flashInfoReceiver = new LiveThumbnailReceiver(this);
	private StatusListener statusListener = new FileListCallback(this);
	Handler uiHandler = new ClockHandler(this);

	/**
	 * Stops the live view with updateScreen true, so the attached fragment also redraws.
	 */
	public static void reloadLive() {
		LiveFragment.stopLive(true);
	}

	public static void refreshLive() {
		// The flag is set before the lookup, so it changes even when no fragment is attached.
		CameraStatus.setReady(true);

		LiveFragment fragment = (LiveFragment) MainActivity.instance.getSupportFragmentManager().findFragmentByTag("LiveFragment");

		if (fragment != null)
			fragment.updateUi();
	}

	/**
	 * Reports the busy overlay's visibility, so it reflects whatever showBusyOverlay last applied
	 * on the main thread; with no fragment attached it returns false.
	 */
	public static boolean isBusy() {
		LiveFragment fragment = (LiveFragment) MainActivity.instance.getSupportFragmentManager().findFragmentByTag("LiveFragment");

		if (fragment != null)
			return fragment.busyLayout.getVisibility() == View.VISIBLE;
		return false;
	}

	public static void playShutterSound() {
		LiveFragment fragment = (LiveFragment) MainActivity.instance.getSupportFragmentManager().findFragmentByTag("LiveFragment");

		if (fragment != null) {
			// Removing first keeps at most one message 4 queued, so repeated calls do not stack
			// shutter sounds.
			fragment.uiHandler.removeMessages(4);
			fragment.uiHandler.sendEmptyMessage(4);
		}
	}

	/**
	 * Each call starts a new thread; nothing stops a second task from running while an earlier one
	 * is still going.
	 */
	public static void startRecordStartingTask() {
		new Thread(new RecordStartingTask()).start();
	}

	public static void startRecordCompleteTask() {
		new Thread(new RecordCompleteTask()).start();
	}

	public static void startCaptureStopTask() {
		new Thread(new CaptureStopTask()).start();
	}

	public static void refreshWifiIconIfVisible() {
		LiveFragment fragment = (LiveFragment) MainActivity.instance.getSupportFragmentManager().findFragmentByTag("LiveFragment");

		if (fragment != null && fragment.isVisible())
			fragment.refreshWifiIcon();
	}

	/**
	 * The value is saved with commit(), which writes synchronously, whether or not a fragment is
	 * attached. The view changes only when its caching differs, and onCreateView later reads the
	 * same key with a default of 500.
	 */
	public static void setStreamingCaching(int caching) {
		LiveFragment fragment = (LiveFragment) MainActivity.instance.getSupportFragmentManager().findFragmentByTag("LiveFragment");

		MyApplication.getPreferences().edit().putInt("streaming_caching", caching).commit();

		if (fragment != null && fragment.videoView.getNetworkCaching() != caching)
			fragment.videoView.setNetworkCaching(caching);
	}

	// Runs directly on the main thread, otherwise posts to it. Not through uiHandler, whose
	// removeMessages(0) (the clock) would also drop posted runnables.
	void runOnUiThread(Runnable r) {
		if (Looper.getMainLooper() != Looper.myLooper()) {
			activity.runOnUiThread(r);
		} else
			r.run();
	}

	/**
	 * Safe to call from any thread, because the toast runs through runOnUiThread.
	 */
	void showToast(final String msg) {
		runOnUiThread(new ToastShower(this, msg));
	}

	void showBusyOverlay(final boolean visible, final boolean animate) {
		runOnUiThread(new BusyOverlayUpdater(this, visible, animate));
	}

	/**
	 * Runs from onCreateView and again from onConfigurationChanged, so each orientation change
	 * rebuilds the overlay and rebinds every listener.
	 */
	private void initViews() {
		showControls = true;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			screenHelper = new DisplayScaler(activity, 1080, 1920, 0);

			videoView.setSurfaceType(0);

		} else {
			screenHelper = new DisplayScaler(activity, 1080, 1920, 1);

			videoView.setSurfaceType(3);
		}

		// Clearing first stops a second inflation from stacking a new overlay on top of the old
		// one.
		includeLayout.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		includeLayout.addView(inflater.inflate(R.layout.include_live, null));

		// Scaling runs after the inflate, so the freshly added overlay views are included.
		screenHelper.scaleView(includeLayout);

		reconnectLayout = (RelativeLayout) includeLayout.findViewById(R.id.rl_reconnect);
		controlBarLayout = (RelativeLayout) includeLayout.findViewById(R.id.rl_ctrlbar);

		resolutionLayout = (LinearLayout) includeLayout.findViewById(R.id.ll_resolution);
		timelapseLayout = (LinearLayout) includeLayout.findViewById(R.id.ll_timelapse);
		recordingLayout = (LinearLayout) includeLayout.findViewById(R.id.ll_recording);

		thumbImage = (ImageView) includeLayout.findViewById(R.id.img_thumb);
		hdrImage = (ImageView) includeLayout.findViewById(R.id.img_hdr);
		wifiImage = (ImageView) includeLayout.findViewById(R.id.img_wifi);
		batteryImage = (ImageView) includeLayout.findViewById(R.id.img_battery);
		sdcardImage = (ImageView) includeLayout.findViewById(R.id.img_sdcard);
		recordingImage = (ImageView) includeLayout.findViewById(R.id.img_recording);
		videoImage = (ImageView) includeLayout.findViewById(R.id.img_video);
		optionImage = (ImageView) includeLayout.findViewById(R.id.img_option);
		galleryImage = (ImageView) includeLayout.findViewById(R.id.img_gallery);
		photoImage = (ImageView) includeLayout.findViewById(R.id.img_photo);
		ctrlImage = (ImageView) includeLayout.findViewById(R.id.img_ctrl);

		resolutionText = (TextView) includeLayout.findViewById(R.id.txt_resolution);
		resolutionMsgText = (TextView) includeLayout.findViewById(R.id.txt_resolution_msg);
		timelapseText = (TextView) includeLayout.findViewById(R.id.txt_timelapse);
		dateText = (TextView) includeLayout.findViewById(R.id.txt_date);
		timeText = (TextView) includeLayout.findViewById(R.id.txt_time);
		recordingTypeText = (TextView) includeLayout.findViewById(R.id.txt_recording_type);
		recordingTimeText = (TextView) includeLayout.findViewById(R.id.txt_recording_time);

		// previewLayout comes from onCreateView, which must already have run.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();

		// In portrait the preview leaves room for the control bar below it.
		layoutParams.bottomMargin = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? controlBarLayout
				.getLayoutParams().height
				: 0;

		previewLayout.setLayoutParams(layoutParams);

		ctrlImage.setOnTouchListener(new ShutterTouchListener(this));
		ctrlImage.setOnClickListener(new RecordButtonClickListener(this));
		videoImage.setOnClickListener(new VideoModeClickListener(this));
		photoImage.setOnClickListener(new PhotoModeClickListener(this));
		galleryImage.setOnClickListener(new FolderButtonClickListener(this));
		optionImage.setOnClickListener(new SideMenuClickListener(this));
		videoView.setOnClickListener(new VideoViewClickListener(this));
		reconnectLayout.setOnClickListener(new ReconnectClickListener(this));
		resolutionLayout.setOnClickListener(new ResolutionClickListener(this));
		hdrImage.setOnClickListener(new HdrClickListener(this));
		timelapseLayout.setOnClickListener(new TimelapseClickListener(this));
		thumbImage.setOnClickListener(new ThumbClickListener(this));

		// Called last, because UiUpdateTask reads every field assigned above.
		updateUi();
	}

	/**
	 * Returns null while the activity is finishing. With forceNew true, any existing instance is
	 * replaced. commit() only schedules the transaction, so a new fragment comes back before its
	 * views exist.
	 */
	public static LiveFragment getLiveFragment(boolean forceNew) {
		if (MainActivity.instance.isFinishing())
			return null;

		LiveFragment liveFragment = null;
		FragmentManager fragmentManager = MainActivity.instance.getSupportFragmentManager();

		liveFragment = (LiveFragment) fragmentManager.findFragmentByTag("LiveFragment");

		if (forceNew || liveFragment == null) {
			liveFragment = new LiveFragment();

			// A preview left on the back stack would come back over the new screen on Back.
			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			fragmentManager.beginTransaction().replace(R.id.fl_container, liveFragment, "LiveFragment").commit();
		}

		return liveFragment;
	}

	public static void stopLive(boolean updateScreen) {
		// The ready flag is cleared first, before any redraw. With updateScreen false, nothing
		// else happens.
		CameraStatus.setReady(false);

		if (updateScreen) {
			LiveFragment fragment = (LiveFragment) MainActivity.instance.getSupportFragmentManager().findFragmentByTag("LiveFragment");

			if (fragment != null) {
				if (!fragment.keepPlaying)
					fragment.videoView.stop();

				fragment.showBusyOverlay(true, true);
			}
		}
	}

	/**
	 * The caching value comes from the "streaming_caching" preference, defaulting to 500, and
	 * hardware acceleration is forced to 0 each time the view is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		FNActionBar.getInstance().setCoverMode(false);

		FNActionBar.getInstance().hide();

		View view = inflater.inflate(R.layout.fragment_live, null);

		// A portrait-style scaler for the outer layout; initViews replaces it with one that
		// matches the orientation.
		screenHelper = new DisplayScaler(activity, 1080, 1920, 0);

		screenHelper.scaleView(view.findViewById(R.id.fragment_live));

		previewLayout = (RelativeLayout) view.findViewById(R.id.rl_preview);
		videoView = (FNVideoView) view.findViewById(R.id.fnvv);
		progressBar = (ProgressBar) view.findViewById(R.id.pb_prepare);
		noStreamingText = (TextView) view.findViewById(R.id.txt_no_streaming);
		busyLayout = (LinearLayout) view.findViewById(R.id.ll_busy);
		includeLayout = (RelativeLayout) view.findViewById(R.id.include_live);

		int caching = MyApplication.getPreferences().getInt("streaming_caching", 500);

		if (videoView.getNetworkCaching() != caching) {
			videoView.setNetworkCaching(caching);
		}

		if (videoView.getHardwareAcceleration() != 0)
			videoView.setHardwareAcceleration(0);

		videoView.setOnFNVideoViewListener(viewListener);

		// The busy overlay is shown, without a fade, when the camera is not free for capture.
		showBusyOverlay(!CameraStatus.isFreeForCapture(false), false);

		// Must follow the lookups above, since initViews and the updateUi it triggers use
		// busyLayout, includeLayout and videoView.
		initViews();

		return view;
	}

	/**
	 * The pool allows up to 10 streams. SoundPool.load works asynchronously, so a sound may not
	 * play yet if it is triggered right after creation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		wifiHelper = WifiHelper.getInstance(activity.getApplicationContext());
		fileManager = AppConfig.getInstance();

		sounds = new HashMap();
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);

		sounds.put("rec_start", soundPool.load(activity, R.raw.rec_start, 1));

		sounds.put("rec_stop", soundPool.load(activity, R.raw.rec_stop, 1));

		sounds.put("shutter", soundPool.load(activity, R.raw.shutter, 1));
	}

	/**
	 * Registration here is paired with removal in onPause, so a fragment brought back to the front
	 * is registered exactly once.
	 */
	@Override
	public void onResume() {
		super.onResume();

		updateUi();

		SideMenuFragment.notifyMenuChanged();

		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("BROADCAST_FLASH_FILE_INFO");

		// The broadcast is the app's own, so on Android 14 and later the receiver is not exported.
		if (Build.VERSION.SDK_INT >= 34)
			activity.registerReceiver(flashInfoReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			activity.registerReceiver(flashInfoReceiver, intentFilter);

		fileManager.addListener(statusListener);
	}

	@Override
	public void onPause() {
		activity.unregisterReceiver(flashInfoReceiver);

		videoView.stop();
		if (batteryThread != null)
			batteryThread.interrupt();

		// Dropping messages 0 and 1 stops the clock and recording updates while paused; onResume's
		// updateUi queues message 0 again.
		uiHandler.removeMessages(0);

		uiHandler.removeMessages(1);

		fileManager.removeListener(statusListener);

		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The sound pool that onCreate made goes with this instance.
		soundPool.release();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		initViews();
	}

	/**
	 * Splits seconds into hours, minutes and seconds, each padded to at least two digits. For
	 * example, 3725 gives 01:02:05. Hours are not capped, so 360000 gives 100:00:00.
	 */
	String formatDuration(int duration) {
		int h = duration / 3600;
		int m = (duration % 3600) / 60;
		int s = duration % 60;

		return String.format("%02d:%02d:%02d", h, m, s);
	}

	/**
	 * force is passed through unchanged to LiveStreamStarter.
	 */
	void startLiveStream(final boolean force) {
		runOnUiThread(new LiveStreamStarter(this, force));
	}

	final void updateUi() {
		runOnUiThread(new UiUpdateTask(this));
	}

	final void refreshBatteryIcon() {
		runOnUiThread(new BatteryIconUpdater(this));
	}

	final void refreshWifiIcon() {
		runOnUiThread(new WifiSignalUpdater(this));
	}
}
