/*
 * Drives the app's live screen under Robolectric against a StandInCamera that TestPhone starts for
 * each test, first through the jobs a user does and then through the refusals, retries and busy or
 * disconnected states behind them. setUp resets the phone, empties the card directory, clears the
 * static latest and current file, and records every MediaPlayer created so the last one can be
 * read as the live stream. Each test calls open() or connect() first, which fills controller, main
 * and live, and then reads views on live. The await helper polls through TestPhone.waitFor and
 * fails the test when the condition is never met. tearDown pauses the activity last, so the
 * battery poll started by the screen does not outlive the test.
 */
package com.zenlavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.data.AppConfig;
import com.zenlavik.eeyelog.R;
import com.zenlavik.media.MediaFile;
import com.zenlavik.widget.PickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInCamera;

/** The live screen against the stand-in camera: each job as the user does it, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
	/**
	 * open() registers media info for this source so ShadowMediaPlayer can prepare and play it;
	 * the retry test attaches an IOException to it instead.
	 */
	static final DataSource STREAM = DataSource.toDataSource("rtsp://127.0.0.1/live");

	/**
	 * Started fresh in every setUp and stopped in tearDown; tests set its properties before open()
	 * so the screen reads them on connect.
	 */
	private StandInCamera camera;
	/**
	 * The camera's storage as a directory in the app cache; tests count what the camera wrote here
	 * by file suffix.
	 */
	private File card;
	/**
	 * Null until connect(), which is why tearDown checks it before pausing.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	/**
	 * Reassigned by awayAndBack, because coming back from the gallery builds a new LiveFragment.
	 */
	private LiveFragment live;
	/** Every media player the live view opened, in order. */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/**
	 * Runs before each test; the phone is reset before the camera starts so the new camera is the
	 * one the app connects to.
	 */
	@Before
	public void setUp() throws Exception {
		TestPhone.reset();
		camera = TestPhone.startCamera();
		card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card");
		// Files from an earlier test are deleted so counts such as exactly one JPG start from
		// zero.
		for (File left : card.listFiles())
			left.delete();
		// The last test's capture is no capture of this camera.
		CameraSettings.latestFile = CameraSettings.currentFile = null;
		// The listener fills players in creation order, so the last entry is always the newest
		// player the screen opened.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void tearDown() {
		// Pickers are dismissed and the controller shut down before the camera stops, so no open
		// dialog or controller call is left aimed at a stopped camera.
		PickerDialog.dismissAll();
		CameraController.shutdown(true);
		camera.stop();
		// A paused screen ends its battery poll, which would otherwise go on into later tests.
		if (controller != null)
			controller.pause();
	}

	/** Connects and shows the live screen with the camera's stream playing. */
	private void open() throws Exception {
		// The MediaInfo gives the stream an hour-long duration and a 300 ms preparation delay, so
		// playback really starts but not at once.
		ShadowMediaPlayer.addMediaInfo(STREAM, new ShadowMediaPlayer.MediaInfo(3600000, 300));
		connect();
		showSurface();
		// The stream counts as playing only after showSurface, so this wait must follow it.
		await(this::streaming);
	}

	private void connect() throws Exception {
		controller = TestPhone.connect();
		main = controller.get();
		// The cast fails the test if the tag names anything but a LiveFragment.
		live = (LiveFragment) main.getSupportFragmentManager().findFragmentByTag("LiveFragment");
	}

	/** The video's surface is made, as the window system makes it once the view is on screen. */
	private void showSurface() {
		// The SurfaceView is taken to be the first child of the video view.
		SurfaceView surface = (SurfaceView) live.videoView.getChildAt(0);
		// Robolectric makes no real surface, so every registered callback is told by hand that it
		// now exists.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surface.getHolder());
	}

	/** Leaves the live screen for the gallery, does what is given there, and comes back to a new live screen. */
	private void awayAndBack(Callable<?> meanwhile) throws Exception {
		// The gallery opens only through this tap, and the wait for FileFragment keeps meanwhile
		// from running before the screen switch.
		live.galleryImage.performClick();
		await(() -> main.getSupportFragmentManager().findFragmentByTag("FileFragment") != null);
		meanwhile.call();
		// Back is sent as a key down, as the activity's onKeyDown receives it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The instanceof excludes null and the inequality excludes the old fragment, so the wait
		// ends only on a new live screen.
		await(() -> main.getSupportFragmentManager().findFragmentByTag("LiveFragment") instanceof LiveFragment
				&& main.getSupportFragmentManager().findFragmentByTag("LiveFragment") != live);
		live = (LiveFragment) main.getSupportFragmentManager().findFragmentByTag("LiveFragment");
		// The new fragment's view must exist before showSurface reads its video view.
		await(() -> live.getView() != null);
		showSurface();
		// The new screen opens a new player, which streaming() then reads as the last one.
		await(this::streaming);
	}

	private boolean streaming() {
		// Empty players gives false, so waiting on this before any player exists keeps polling
		// rather than failing at once.
		return !players.isEmpty() && shadowOf(players.get(players.size() - 1)).isReallyPlaying()
				&& live.progressBar.getVisibility() != View.VISIBLE && live.busyLayout.getVisibility() != View.VISIBLE;
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// waitFor returning false means the condition never held, and the assertion then fails the
		// test.
		assertTrue(TestPhone.waitFor(condition));
	}

	private static int icon(ImageView view) {
		// The resource id the view's drawable was built from, compared against R.drawable ids.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private boolean played(int sound) {
		// True when the sound was played at any point in the test, not only most recently.
		return shadowOf(live.soundPool).wasResourcePlayed(sound);
	}

	private boolean toasted(int message) {
		// False when no toast has been shown, because the latest text is then not equal to any
		// message.
		return main.getString(message).equals(ShadowToast.getTextOfLatestToast());
	}

	private List<String> cardFiles(String suffix) {
		List<String> names = new ArrayList<String>();
		// The suffix match is case-sensitive, so the tests pass ".MP4" and ".JPG" in upper case.
		for (String name : card.list())
			if (name.endsWith(suffix))
				names.add(name);
		return names;
	}

	private void toPhotoMode() throws Exception {
		live.photoImage.performClick();
		// The photo button's icon turning to btn_capture marks photo mode; the stream must also be
		// back before the next step.
		await(() -> icon(live.photoImage) == R.drawable.btn_capture && streaming());
	}

	/** A touch on the view. A finger put down keeps the view pressed (the platform marks it so within its tap timeout). */
	private void press(View view, int action) {
		// The view is marked pressed by hand because no tap timeout passes between obtaining the
		// event and dispatching it.
		if (action == MotionEvent.ACTION_DOWN)
			view.setPressed(true);
		// Down time and event time are both now, at point 10,10 with no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
		// Runs whatever the touch posted to the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the option at index in the setting dialog on screen and confirms it. */
	private static void choose(int title, int index) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Checks that the dialog on screen is the expected setting's dialog before anything is
		// picked.
		assertEquals(RuntimeEnvironment.getApplication().getString(title), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		ListView list = (ListView) dialog.findViewById(R.id.lv);
		// The row view is built from the adapter and clicked, for example index 3 in the timelapse
		// dialog yields "5 sec".
		list.getAdapter().getView(index, null, list).performClick();
		// The choice takes effect only after btn1 is clicked.
		dialog.findViewById(R.id.btn1).performClick();
	}

	private void rotate(int orientation) {
		// "+land" and "+port" add to the current qualifiers, so only the orientation changes.
		RuntimeEnvironment.setQualifiers(orientation == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
		// The configuration is copied from resources after the qualifiers changed, so it carries
		// the new orientation.
		controller.configurationChange(new Configuration(main.getResources().getConfiguration()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ------------------------------------------------------------------ the jobs

	@Test
	public void liveStreamPlaysTheCamerasUrl() throws Exception {
		ShadowMediaPlayer.addMediaInfo(STREAM, new ShadowMediaPlayer.MediaInfo(3600000, 300));
		connect();
		// The spinner turns while the stream opens.
		await(() -> live.progressBar.getVisibility() == View.VISIBLE);
		showSurface();
		await(this::streaming);
		assertEquals(STREAM, shadowOf(players.get(players.size() - 1)).getDataSource());
	}

	@Test
	public void recordStartsAndStopsWithCounterAndSounds() throws Exception {
		open();
		live.ctrlImage.performClick();
		// The counter must read as two-digit hours, minutes and seconds, such as 00:00:01.
		await(() -> "record".equals(camera.get("status")) && live.recordingLayout.getVisibility() == View.VISIBLE
				&& live.recordingTimeText.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d") && streaming());
		assertEquals("REC", live.recordingTypeText.getText().toString());
		assertEquals(R.drawable.video_recording, icon(live.ctrlImage));
		assertTrue(played(R.raw.rec_start));

		live.ctrlImage.performClick();
		await(() -> !"record".equals(camera.get("status")) && live.recordingLayout.getVisibility() != View.VISIBLE && streaming());
		assertEquals(R.drawable.video_record, icon(live.ctrlImage));
		assertTrue(played(R.raw.rec_stop));
		// Stopping must leave at least one MP4 on the card.
		assertFalse(cardFiles(".MP4").isEmpty());
	}

	@Test
	public void cameraStartAndStopEventsDriveTheRecording() throws Exception {
		open();
		// The event comes from the camera with no tap on the screen, and the screen still shows
		// the recording.
		camera.sendEvent("starting_video_record", null);
		await(() -> "record".equals(camera.get("status")) && live.recordingLayout.getVisibility() == View.VISIBLE);
		assertTrue(played(R.raw.rec_start));
		camera.sendEvent("video_record_complete", null);
		await(() -> !"record".equals(camera.get("status")) && live.recordingLayout.getVisibility() != View.VISIBLE);
		assertTrue(played(R.raw.rec_stop));
	}

	@Test
	public void singlePhotoTakesAPictureWithTheShutterSound() throws Exception {
		open();
		toPhotoMode();
		assertEquals(R.drawable.photo_capture, icon(live.ctrlImage));
		live.ctrlImage.performClick();
		// Exactly one JPG, the shutter sound and a set latestFile must all hold together.
		await(() -> cardFiles(".JPG").size() == 1 && played(R.raw.shutter) && CameraSettings.latestFile != null);
		// latestFile holds the path in the camera's own form of the JPG on the card.
		assertEquals(camera.cameraPath(new File(card, cardFiles(".JPG").get(0))), CameraSettings.latestFile.path);
	}

	@Test
	public void burstShootsWhileTheShutterIsHeld() throws Exception {
		// The capture mode is set before open() so the photo control shows the burst icon on
		// connect.
		camera.set("capture_mode", "precise quality cont.");
		open();
		toPhotoMode();
		assertEquals(R.drawable.photo_burst, icon(live.ctrlImage));
		press(live.ctrlImage, MotionEvent.ACTION_DOWN);
		// At least three pictures must arrive while the finger stays down.
		await(() -> cardFiles(".JPG").size() >= 3);
		assertEquals("capture", camera.get("status"));
		// The busy overlay stays up, without the stream, while the shutter is held.
		assertEquals(View.VISIBLE, live.busyLayout.getVisibility());
		assertFalse(live.videoView.isPlaying());
		// Releasing the finger is what ends the burst.
		press(live.ctrlImage, MotionEvent.ACTION_UP);
		await(() -> !"capture".equals(camera.get("status")) && streaming());
		assertTrue(played(R.raw.shutter));
	}

	@Test
	public void modeSwitchAndLeavingPlaybackMode() throws Exception {
		open();
		toPhotoMode();
		assertEquals(R.drawable.btn_capture, icon(live.photoImage));
		assertEquals(R.drawable.record_pressed, icon(live.videoImage));
		assertEquals("12M", live.resolutionText.getText().toString());

		// Another screen puts the camera in its playback mode; back on the live screen, the last mode returns.
		awayAndBack(() -> CameraController.setParam("mode", "playback"));
		assertEquals("photo", CameraSettings.mode);

		live.videoImage.performClick();
		await(() -> icon(live.videoImage) == R.drawable.btn_record && streaming());
		assertEquals("video", CameraSettings.mode);
		assertEquals(R.drawable.video_record, icon(live.ctrlImage));
	}

	@Test
	public void photoTimelapseRunsUntilTheNextTap() throws Exception {
		// The one-second interval lets two pictures arrive within a short wait.
		camera.set("photo_timelapse", "1 sec");
		open();
		toPhotoMode();
		assertEquals(R.drawable.photo_timelapse, icon(live.ctrlImage));
		live.ctrlImage.performClick();
		// While the timelapse runs, the control shows its running icon and the no-stream text
		// replaces the video.
		await(() -> icon(live.ctrlImage) == R.drawable.photo_timelapsing && live.noStreamingText.getVisibility() == View.VISIBLE);
		await(() -> cardFiles(".JPG").size() >= 2);
		live.ctrlImage.performClick();
		await(() -> !"capture".equals(camera.get("status")) && streaming());
		assertEquals(R.drawable.photo_timelapse, icon(live.ctrlImage));
		assertTrue(played(R.raw.rec_stop));
	}

	@Test
	public void timelapseBadgeOpensItsDialog() throws Exception {
		open();
		assertEquals(View.VISIBLE, live.timelapseLayout.getVisibility());
		// The badge shows "off" before any choice is made.
		assertEquals("off", live.timelapseText.getText().toString());
		live.timelapseLayout.performClick();
		choose(R.string.title_camera_video_timelapse, 3);
		await(() -> "5 sec".equals(camera.get("video_timelapse")) && "5 sec".equals(live.timelapseText.getText().toString()));
		// Choosing a timelapse interval also switches the record control to its timelapse icon.
		assertEquals(R.drawable.video_timelapse, icon(live.ctrlImage));
	}

	@Test
	public void resolutionBadgeOpensItsDialog() throws Exception {
		open();
		assertEquals("30P", live.resolutionText.getText().toString());
		assertEquals("1920x1080", live.resolutionMsgText.getText().toString());
		live.resolutionLayout.performClick();
		choose(R.string.title_camera_video_resolution, 0);
		// The camera stores the whole option string, while the badge shows only its size part,
		// 2560x1440.
		await(() -> "2560x1440 30P 16:9".equals(camera.get("video_resolution")) && "2560x1440".equals(live.resolutionMsgText.getText().toString()));
	}

	@Test
	public void hdrIconShowsAndOpensItsDialog() throws Exception {
		camera.set("video_hdr", "on");
		open();
		assertEquals(View.VISIBLE, live.hdrImage.getVisibility());
		live.hdrImage.performClick();
		// Index 1 of the HDR dialog sets "off", which hides the icon.
		choose(R.string.title_camera_video_hdr, 1);
		await(() -> "off".equals(camera.get("video_hdr")) && live.hdrImage.getVisibility() != View.VISIBLE);
	}

	@Test
	public void batteryIconFollowsTheCamerasLevel() throws Exception {
		open();
		assertEquals(View.VISIBLE, live.batteryImage.getVisibility());
		assertEquals(R.drawable.battery_full, icon(live.batteryImage));
		// The level is changed after open(), so the current screen's icon stays full until a new
		// poll reads it.
		camera.set("battery_level", "low");
		// A new live screen starts its poll at once, and then polls every minute.
		awayAndBack(() -> null);
		// A low level shows the 20 percent icon.
		await(() -> icon(live.batteryImage) == R.drawable.battery_20percent);
	}

	@Test
	public void clockWifiSignalAndCardIndicators() throws Exception {
		open();
		Date now = new Date();
		// The date badge uses the year/month/day form with slashes.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(now), live.dateText.getText().toString());
		assertTrue(live.timeText.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
		assertEquals(View.VISIBLE, live.sdcardImage.getVisibility());
		WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// A signal of -50 must show the three-bar wifi icon after the broadcast.
		shadowOf(wifi.getConnectionInfo()).setRssi(-50);
		main.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		await(() -> live.wifiImage.getVisibility() == View.VISIBLE && icon(live.wifiImage) == R.drawable.wifi_signal3);
	}

	@Test
	public void latestFilesThumbnailOpensItsPreview() throws Exception {
		open();
		toPhotoMode();
		live.ctrlImage.performClick();
		await(() -> live.thumbImage.getVisibility() == View.VISIBLE && CameraSettings.latestFile != null && streaming());
		// The path is kept to compare against the preview's current page.
		String picture = CameraSettings.latestFile.path;
		live.thumbImage.performClick();
		await(() -> main.getSupportFragmentManager().findFragmentByTag("PreviewFragment") != null);
		PreviewFragment preview = (PreviewFragment) main.getSupportFragmentManager().findFragmentByTag("PreviewFragment");
		ListView pages = (ListView) preview.getView().findViewById(R.id.lv);
		// The preview opens on the page of the picture the thumbnail showed.
		assertEquals(picture, ((MediaFile) pages.getAdapter().getItem(preview.currentPosition)).path);

		// a picture gone from the card opens no preview
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The live screen must be resumed again before the next tap reaches it.
		await(() -> main.getSupportFragmentManager().findFragmentByTag("PreviewFragment") == null && live.isResumed());
		// The picture is deleted from the card while latestFile still names it.
		for (File left : card.listFiles())
			left.delete();
		live.thumbImage.performClick();
		// A thumbnail whose file is gone gives the known-error toast instead of a preview.
		await(() -> toasted(R.string.msg_known_error));
		assertNull(main.getSupportFragmentManager().findFragmentByTag("PreviewFragment"));
	}

	@Test
	public void galleryButtonOpensTheCamerasFiles() throws Exception {
		open();
		live.galleryImage.performClick();
		await(() -> main.getSupportFragmentManager().findFragmentByTag("FileFragment") != null);
		// Opening the gallery puts the camera's root path first in the path history.
		assertEquals(CameraSettings.rootPath, AppConfig.getInstance().getPathHistory().get(0));
	}

	@Test
	public void backBeforeASlowListingEndsLeavesTheLiveScreenShowing() throws Exception {
		// One video on the card so the listing finishes with a nonempty list.
		new File(card, "2026_0101_000000_001.MP4").createNewFile();
		open();
		// The camera answers nothing while the test holds it: the gallery's listing ends only after Back.
		synchronized (camera) {
			live.galleryImage.performClick();
			await(() -> main.getSupportFragmentManager().findFragmentByTag("FileFragment") != null);
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Both waits run while the lock is held, so Back is handled before any listing result
			// arrives.
			await(() -> main.getSupportFragmentManager().findFragmentByTag("LiveFragment") != null);
		}
		// Once the lock is released the listing completes and fills the file list.
		await(() -> !AppConfig.getInstance().getFiles().isEmpty());
		// Runs any result the listing posted to the main thread before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("LiveFragment").isResumed());
		// The late listing neither takes the live screen away nor opens a preview.
		assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("PreviewFragment"));
	}

	@Test
	public void optionsButtonOpensTheCameraSettingsMenu() throws Exception {
		open();
		main.findViewById(R.id.img_option).performClick();
		// Lets the drawer finish opening before it is checked.
		MainScreenTest.settle(main);
		assertTrue(SideMenuFragment.isDrawerOpen());
		SideMenuFragment menu = ConnectTest.menu(main);
		// The options button opens the menu with the group ConnectTest.group returns for index 5
		// expanded.
		assertTrue(menu.menuList.isGroupExpanded(ConnectTest.group(menu, 5)));
	}

	@Test
	public void reconnectOverlayShowsWithoutCameraAndOpensTheCameraList() throws Exception {
		open();
		// The overlay is present but not visible while a camera is connected.
		assertEquals(View.INVISIBLE, live.reconnectLayout.getVisibility());
		CameraController.disconnect();
		// Runs the screen's reaction to the disconnect on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, live.reconnectLayout.getVisibility());
		assertFalse(live.videoView.isPlaying());
		live.reconnectLayout.performClick();
		MainScreenTest.settle(main);
		assertTrue(SideMenuFragment.isDrawerOpen());
		SideMenuFragment menu = ConnectTest.menu(main);
		// The overlay's tap opens the menu with the group for index 0 expanded.
		assertTrue(menu.menuList.isGroupExpanded(ConnectTest.group(menu, 0)));
	}

	@Test
	public void tapOnTheVideoHidesAndShowsTheControlsInLandscape() throws Exception {
		open();
		rotate(Configuration.ORIENTATION_LANDSCAPE);
		live.videoView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// In landscape one tap hides the control bar and the resolution badge, and the battery
		// icon is gone entirely.
		assertEquals(View.INVISIBLE, live.controlBarLayout.getVisibility());
		assertEquals(View.INVISIBLE, live.resolutionLayout.getVisibility());
		assertEquals(View.GONE, live.batteryImage.getVisibility());
		live.videoView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A second tap brings the bar and the badge back.
		assertEquals(View.VISIBLE, live.controlBarLayout.getVisibility());
		assertEquals(View.VISIBLE, live.resolutionLayout.getVisibility());
	}

	@Test
	public void rotationRebuildsTheOverlay() throws Exception {
		open();
		RelativeLayout preview = (RelativeLayout) live.videoView.getParent();
		int bar = live.controlBarLayout.getLayoutParams().height;
		// In portrait the preview's bottom margin equals the control bar's height, so the video
		// stops above the bar.
		assertEquals(bar, ((RelativeLayout.LayoutParams) preview.getLayoutParams()).bottomMargin);
		rotate(Configuration.ORIENTATION_LANDSCAPE);
		// In landscape the margin is zero, so the video reaches the bottom.
		assertEquals(0, ((RelativeLayout.LayoutParams) preview.getLayoutParams()).bottomMargin);
		assertEquals("30P", live.resolutionText.getText().toString());
		// The include holds one child after rotation, so the overlay is replaced and not stacked.
		assertEquals(1, ((RelativeLayout) main.findViewById(R.id.include_live)).getChildCount());
		live.ctrlImage.performClick();
		await(() -> "record".equals(camera.get("status")));
		// Rotating while recording must rebuild the overlay with the recording badge visible
		// again.
		rotate(Configuration.ORIENTATION_PORTRAIT);
		assertEquals(bar, ((RelativeLayout.LayoutParams) preview.getLayoutParams()).bottomMargin);
		await(() -> live.recordingLayout.getVisibility() == View.VISIBLE);
	}

	// ------------------------------------------------------------------ the rules they rest on

	@Test
	public void streamErrorIsRetriedThreeTimesThenReported() throws Exception {
		ShadowMediaPlayer.addException(STREAM, new IOException("no stream"));
		connect();
		showSurface();
		// The error toast appears only after the retries run out.
		await(() -> toasted(R.string.msg_known_error));
		// Four players: the first attempt and three retries.
		assertEquals(4, players.size());
	}

	@Test
	public void recordStartRefusalsShowTheirToasts() throws Exception {
		open();
		// The camera refuses the next start with this pair of codes, which the screen reports as
		// no space left.
		camera.failNext(513, -17);
		live.ctrlImage.performClick();
		await(() -> toasted(R.string.msg_no_more_space) && streaming());
		// A refused start leaves the idle record icon.
		assertEquals(R.drawable.video_record, icon(live.ctrlImage));
		camera.failNext(513, -13);
		live.ctrlImage.performClick();
		// A refusal with the other code gives the generic error toast instead.
		await(() -> toasted(R.string.msg_known_error) && streaming());
		assertFalse("record".equals(camera.get("status")));
	}

	@Test
	public void captureOnAFullCardShowsTheNoSpaceToastAndFreesTheCamera() throws Exception {
		camera.set("capture_mode", "precise quality cont.");
		open();
		toPhotoMode();
		// The refusal is set before the press so the first burst start fails.
		camera.failNext(769, -17);
		press(live.ctrlImage, MotionEvent.ACTION_DOWN);
		await(() -> toasted(R.string.msg_no_more_space) && streaming());
		press(live.ctrlImage, MotionEvent.ACTION_UP);
		// Cleared so the null check at the end shows that the second burst raised no toast.
		ShadowToast.reset();
		// The camera is free again: the next press shoots.
		press(live.ctrlImage, MotionEvent.ACTION_DOWN);
		await(() -> "capture".equals(camera.get("status")) && live.burstRunning);
		press(live.ctrlImage, MotionEvent.ACTION_UP);
		await(() -> !"capture".equals(camera.get("status")) && streaming());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void modeSwitchIsRefusedWhileRecording() throws Exception {
		open();
		live.ctrlImage.performClick();
		// The tap on the photo button comes only after recording runs, the stream is back and
		// CameraStatus.isFreeForCapture(false) holds.
		await(() -> "record".equals(camera.get("status")) && streaming() && CameraStatus.isFreeForCapture(false));
		live.photoImage.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The mode stays video and the screen asks for recording to stop first.
		assertEquals("video", CameraSettings.mode);
		assertEquals(main.getString(R.string.msg_stop_recording), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void controlsWaitWhileTheCameraIsBusy() throws Exception {
		camera.set("capture_mode", "precise quality cont.");
		open();
		toPhotoMode();
		press(live.ctrlImage, MotionEvent.ACTION_DOWN);
		await(() -> "capture".equals(camera.get("status")) && live.burstRunning);
		for (View control : new View[] { live.videoImage, live.resolutionLayout, live.galleryImage }) {
			// Cleared before each click so the latest toast belongs to that control.
			ShadowToast.reset();
			control.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(toasted(R.string.msg_camera_busy));
		}
		// The refused video button left the mode unchanged.
		assertEquals("photo", CameraSettings.mode);
		press(live.ctrlImage, MotionEvent.ACTION_UP);
		await(() -> !"capture".equals(camera.get("status")) && streaming());
	}

	@Test
	public void videoTimelapseRecordingShowsNoStream() throws Exception {
		camera.set("video_timelapse", "1 sec");
		open();
		// Counts players before recording so any new one can be seen.
		int opened = players.size();
		live.ctrlImage.performClick();
		await(() -> "record".equals(camera.get("status")) && live.noStreamingText.getVisibility() == View.VISIBLE
				&& live.busyLayout.getVisibility() != View.VISIBLE);
		assertEquals(R.drawable.video_timelapsing, icon(live.ctrlImage));
		// The counter line shows the timelapse title instead of a time.
		assertEquals(main.getString(R.string.title_camera_video_timelapse), live.recordingTimeText.getText().toString());
		// Starting a timelapse recording opens no new player.
		assertEquals(opened, players.size());
	}

	@Test
	public void recordCounterFollowsTheCamerasTimeAfterAClip() throws Exception {
		// One-minute clips, so the camera begins a new clip during the jump below.
		camera.set("video_cyclic", "1 Min");
		open();
		live.ctrlImage.performClick();
		await(() -> live.recordingTimeText.getText().toString().startsWith("00:00:0"));
		// A minute of screen time passes at once; the camera has recorded only a moment.
		shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
		// Counter strings are fixed-width, so comparing text orders them as times; below 00:00:10
		// means the camera's time was used, not the minute that passed on screen.
		await(() -> live.recordingTimeText.getText().toString().compareTo("00:00:10") < 0);
	}

	@Test
	public void pausingTheScreenEndsTheBatteryPoll() throws Exception {
		open();
		// Resuming the screen started the battery poll.
		assertTrue(live.batteryThread != null);
		controller.pause();
		// Pausing both clears the poll thread and leaves the controller not ready.
		await(() -> live.batteryThread == null && !CameraController.isReady());
	}

	@Test
	public void controlsWithoutACameraSayItIsNotConnected() throws Exception {
		open();
		CameraController.disconnect();
		// Each control is tried after the disconnect, and every one gives the not-connected toast
		// instead of acting.
		for (View control : new View[] { live.ctrlImage, live.photoImage, live.videoImage }) {
			ShadowToast.reset();
			control.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(toasted(R.string.msg_camera_no_connect));
		}
	}
}
