/*
 * Drives the side menu's setting dialogs as a user would, then checks the result in three places:
 * the StandInCamera values read with camera.get, the app preferences, and the status text of the
 * menu row. Every test first calls connect or openMenu, which fill the shared main and menu fields
 * that open, row and switchingTo read. A row is found by its type number, and positions inside a
 * list dialog are picked by index. setUp gives each test a reset phone and a running camera.
 * tearDown closes picker dialogs, then shuts the controller down, then stops the camera.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;
import com.zenlavik.widget.PickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.StandInCamera;

/** The setting screens of the side menu, opened and used as the user does, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private StandInCamera camera;
	private MainActivity main;
	private SideMenuFragment menu;

	@Before
	public void setUp() throws Exception {
		TestPhone.reset();
		camera = TestPhone.startCamera();
		ShadowToast.reset();
	}

	@After
	public void tearDown() {
		PickerDialog.dismissAll();
		CameraController.shutdown(true);
		camera.stop();
	}

	@Test
	public void listScreenShowsTheCameraOptionsAndSetsTheChosenOne() throws Exception {
		connect();
		// The list for type 10 has three choices and starts on row 0; after row 1 and OK the
		// camera holds Fine, the row shows the display text of fine, and reopening the dialog
		// marks row 1.
		Dialog dialog = open(10);
		ListView rows = (ListView) dialog.findViewById(R.id.lv);
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals(0, checkedRow(rows));
		click(rows, 1);
		ok(dialog);
		waitForToast(R.string.msg_setting_success);
		assertEquals("Fine", camera.get("video_quality"));
		assertEquals(menu.getDisplayValue("fine"), row(10).status);
		assertEquals(1, checkedRow((ListView) open(10).findViewById(R.id.lv)));
	}

	@Test
	public void aChangeIsRefusedWhileRecordingAndWhenTheCameraFails() throws Exception {
		connect();
		CameraController.startRecording();
		// While recording, the change is refused with the stop-recording toast and the camera
		// keeps its starting value S.Fine.
		ok(pick(open(10), 1));
		waitForToast(R.string.msg_stop_recording);
		assertEquals("S.Fine", camera.get("video_quality"));

		CameraController.stopRecording();
		// With failNext armed, the same change ends with the failure toast, and both the camera
		// value and the row's status stay at super fine.
		camera.failNext(2, -14);
		ok(pick(open(10), 1));
		waitForToast(R.string.msg_setting_fail);
		assertEquals("S.Fine", camera.get("video_quality"));
		assertEquals(menu.getDisplayValue("super fine"), row(10).status);
	}

	@Test
	public void wifiNameAndPasswordAreSetAndTheAppReconnectsToTheNewNetwork() throws Exception {
		connect();
		Dialog dialog = open(41);
		EditText ssid = (EditText) dialog.findViewById(R.id.ed_ssid), password = (EditText) dialog.findViewById(R.id.ed_password);
		// Both fields start filled with the camera's current name and password.
		assertEquals("STANDIN-CAM", ssid.getText().toString());
		assertEquals("12345678", password.getText().toString());
		ssid.setText("ROADCAM");
		// A five-character password leaves OK disabled; the next password is accepted, and its
		// double quote reaches the camera unchanged.
		password.setText("short");
		assertFalse(dialog.findViewById(R.id.btn1).isEnabled());
		password.setText("drive\"2026");
		ok(dialog);
		waitForToast(R.string.msg_setting_success);
		assertEquals("ROADCAM", camera.get("wifi_ssid"));
		assertEquals("drive\"2026", camera.get("wifi_password"));
		// After the change the app shows the switch dialog waiting for the new name, and saves a
		// phone network whose SSID is wrapped in double quotes, as WifiConfiguration stores names.
		assertTrue(TestPhone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "ROADCAM".equals(switchingTo());
			}
		}));
		WifiConfiguration saved = wifi().getConfiguredNetworks().get(0);
		assertEquals("\"ROADCAM\"", saved.SSID);

		TestPhone.joinWifi("ROADCAM");
		NetworkInfo joined = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, so mTypeName is set by reflection to give the broadcast
		// a network that reports itself as WIFI.
		Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
		typeName.setAccessible(true);
		typeName.set(joined, "WIFI");
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, joined));
		assertTrue(TestPhone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Once the phone is on the new network, the controller must become ready again.
				return CameraController.isReady();
			}
		}));
	}

	@Test
	public void apModeKeptOnTheCamerasNetworkLeavesTheCameraFree() throws Exception {
		connect();
		// OK with no pick keeps row 0, which sets ap mode; the camera is then expected to be
		// reported free.
		ok(open(46));
		waitForToast(R.string.msg_setting_success);
		assertEquals("ap", camera.get("wifi_mode"));
		assertTrue(TestPhone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CameraStatus.isCameraFree(false, false);
			}
		}));
	}

	@Test
	public void stationModeSetsTheHotspotOnTheCameraAndWaitsForTheCamera() throws Exception {
		WifiConfiguration hotspot = new WifiConfiguration();
		hotspot.SSID = "PHONE-AP";
		hotspot.preSharedKey = "hotspot123";
		// The phone's hotspot settings are set before connecting, because station mode sends them
		// to the camera as name and key joined by a colon.
		wifi().setWifiApConfiguration(hotspot);
		connect();
		Dialog dialog = open(46);
		ListView rows = (ListView) dialog.findViewById(R.id.lv);
		assertEquals(0, checkedRow(rows));
		click(rows, 1);
		ok(dialog);
		waitForToast(R.string.msg_setting_success);
		assertEquals("station", camera.get("wifi_mode"));
		assertEquals("PHONE-AP:hotspot123", camera.get("wifi_station"));
		assertTrue(TestPhone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After switching the camera to station mode, the app waits for the camera's own
				// network name, and the controller is no longer ready.
				return "STANDIN-CAM".equals(switchingTo());
			}
		}));
		assertFalse(CameraController.isReady());
	}

	@Test
	public void driverIdTakesOneToNineCharacters() throws Exception {
		connect();
		Dialog dialog = open(42);
		EditText text = (EditText) dialog.findViewById(R.id.ed_text);
		assertEquals("DRIVER01", text.getText().toString());
		// An empty name and a ten-character one both disable OK, which bounds the name to one to
		// nine characters.
		text.setText("");
		assertFalse(dialog.findViewById(R.id.btn1).isEnabled());
		text.setText("0123456789");
		assertFalse(dialog.findViewById(R.id.btn1).isEnabled());
		text.setText("ANNA7");
		ok(dialog);
		waitForToast(R.string.msg_setting_success);
		assertEquals("ANNA7", camera.get("driverid"));
		assertEquals("ANNA7", row(42).status);
	}

	@Test
	public void clockSetByHandThroughTheDateAndTimePickers() throws Exception {
		connect();
		// Row 1 is setting the clock by hand; OK on it opens the date dialog, and OK there closes
		// it and opens the time dialog with the same title.
		ok(pick(open(43), 1));
		Dialog date = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, date.findViewById(R.id.ll_date).getVisibility());
		scroll(date, R.id.np_year, 2030);
		String dateTitle = ((TextView) date.findViewById(R.id.title)).getText().toString();
		assertTrue(dateTitle.contains("2030"));
		ok(date);
		Dialog time = ShadowDialog.getLatestDialog();
		assertFalse(date.isShowing());
		assertEquals(dateTitle, ((TextView) time.findViewById(R.id.title)).getText().toString());
		scroll(time, R.id.np_hour, 7);
		scroll(time, R.id.np_minute, 30);
		ok(time);
		waitForToast(R.string.msg_setting_success);
		// The camera clock must carry the year and 07:30 from the pickers, while any seconds are
		// accepted; the phone then stops setting the clock automatically.
		assertTrue(camera.get("camera_clock"), camera.get("camera_clock").matches("2030-\\d\\d-\\d\\d 07:30:\\d\\d"));
		assertFalse(MyApplication.getPreferences().getBoolean("clockAutoSet", true));
		assertEquals(main.getString(R.string.item_sync_manual), row(43).status);
	}

	@Test
	public void clockSetFromThePhone() throws Exception {
		// With clockAutoSet false beforehand, the dialog opens on row 1, the manual choice.
		MyApplication.getPreferences().edit().putBoolean("clockAutoSet", false).commit();
		connect();
		CameraController.setParam("camera_clock", "2020-01-01 00:00:00");
		Dialog dialog = open(43);
		assertEquals(1, checkedRow((ListView) dialog.findViewById(R.id.lv)));
		// A phone whose language writes other digits still sends the camera plain ones.
		Locale phoneLocale = Locale.getDefault();
		Locale.setDefault(new Locale("ar", "EG"));
		try {
			ok(pick(dialog, 0));
			waitForToast(R.string.msg_setting_success);
		} finally {
			// The phone's locale is put back even if the pick fails, so later tests and the parse
			// below use it.
			Locale.setDefault(phoneLocale);
		}
		long cameraTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(camera.get("camera_clock")).getTime();
		// The clock set from the phone must be within 60000 ms, one minute, of the phone's time,
		// and clockAutoSet turns true.
		assertTrue(Math.abs(cameraTime - new Date().getTime()) < 60000);
		assertTrue(MyApplication.getPreferences().getBoolean("clockAutoSet", false));
		assertEquals(main.getString(R.string.item_sync_auto), row(43).status);
	}

	@Test
	public void captureModeTurnsPhotoTimelapseOffFirst() throws Exception {
		camera.set("photo_timelapse", "5 sec");
		connect();
		// Switching to photo mode and refreshing the menu brings the capture-mode row into the
		// menu before it is tapped.
		CameraController.setParam("mode", "photo");
		SideMenuFragment.refreshMenu(true);
		ok(pick(open(32), 3));
		waitForToast(R.string.msg_setting_success);
		// Choosing row 3, burst mode, also turns the photo timelapse off on the camera.
		assertEquals("off", camera.get("photo_timelapse"));
		assertEquals("burst mode", camera.get("capture_mode"));
		assertEquals(main.getString(R.string.item_burst_mode), row(32).status);
	}

	@Test
	public void resetBringsBackTheCameraDefaults() throws Exception {
		camera.set("video_quality", "Normal");
		connect();
		// The streaming caching preference is set to 1200 before the reset, so the row reading 500
		// ms afterwards shows the reset also reaches this phone-side value.
		MyApplication.getPreferences().edit().putInt("streaming_caching", 1200).commit();
		assertEquals(menu.getDisplayValue("normal"), row(10).status);
		ok(open(44));
		waitForToast(R.string.msg_setting_success);
		assertEquals("S.Fine", camera.get("video_quality"));
		assertEquals(menu.getDisplayValue("super fine"), row(10).status);
		assertEquals("500 ms", row(8).status);
	}

	@Test
	public void formatEmptiesTheCard() throws Exception {
		// The card folder under the app's cache directory is expected to be emptied by the format.
		File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card");
		new File(card, "2026_0101_000000_001.MP4").createNewFile();
		connect();
		ok(open(45));
		waitForToast(R.string.msg_setting_success);
		assertEquals(0, card.list().length);
	}

	@Test
	public void streamingCachingIsKeptOnThePhone() throws Exception {
		connect();
		Dialog dialog = open(8);
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.sb);
		// The bar starts at progress 3; moving it to 10 shows 1200 ms at once, OK stores the int
		// 1200, and the row shows the same text.
		assertEquals(3, bar.getProgress());
		bar.setProgress(10);
		assertEquals("1200 ms", ((TextView) dialog.findViewById(R.id.txt_value)).getText().toString());
		ok(dialog);
		waitForToast(R.string.msg_setting_success);
		assertEquals(1200, MyApplication.getPreferences().getInt("streaming_caching", 0));
		assertEquals("1200 ms", row(8).status);
	}

	@Test
	public void fileSortIsSavedAndShown() throws Exception {
		openMenu();
		// File sorting needs no camera; row 1 stores sortType 1 and shows the old-to-new text.
		ok(pick(open(2), 1));
		waitForToast(R.string.msg_setting_success);
		assertEquals(1, MyApplication.getPreferences().getInt("sortType", 0));
		assertEquals(main.getString(R.string.item_old_new), row(2).status);
	}

	@Test
	public void clearCacheEmptiesTheCacheFolder() throws Exception {
		openMenu();
		File cached = new File(MyApplication.getCachePath(), "thumb.jpg");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		ok(open(3));
		waitForToast(R.string.msg_setting_success);
		assertFalse(cached.exists());
		// Besides deleting the cached file, clearing closes its own dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void storageSwitchesToTheExternalFolders() throws Exception {
		openMenu();
		ok(pick(open(47), 1));
		waitForToast(R.string.msg_setting_success);
		// Row 1 makes the storage path the DCIM path.
		assertEquals(MyApplication.dcimPath, MyApplication.getStoragePath());
		assertEquals(main.getString(R.string.item_external_storage), row(47).status);
	}

	@Test
	public void aboutShowsTheAppText() throws Exception {
		openMenu();
		Dialog dialog = open(6);
		assertEquals(main.getString(R.string.msg_about), ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
		// The third button closes the about dialog.
		dialog.findViewById(R.id.btn3).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cameraListSwitchesToASavedCameraAndForgetsOthers() throws Exception {
		// The saved camera list is one string, with each name followed by two spaces.
		MyApplication.getPreferences().edit().putString("SSIDs", "NEWSPARE  SPARE  GONE  ").commit();
		// The scan finds NEWSPARE and SPARE but not GONE.
		shadowOf(wifi()).setScanResults(Arrays.asList(scan("NEWSPARE"), scan("SPARE")));
		connect();
		// OK on a camera missing from the scan removes its row; the second button on SPARE removes
		// it too.
		ok(openCamera("GONE"));
		assertNull(cameraRow("GONE"));
		openCamera("SPARE").findViewById(R.id.btn2).performClick();
		assertNull(cameraRow("SPARE"));
		// The saved string now holds NEWSPARE and DASHCAM, so both removals are stored.
		assertEquals("NEWSPARE  DASHCAM  ", MyApplication.getPreferences().getString("SSIDs", ""));
		// OK on a camera that is in the scan starts a switch to it.
		ok(openCamera("NEWSPARE"));
		assertTrue(TestPhone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "NEWSPARE".equals(switchingTo());
			}
		}));
	}

	// ---------------------------------------------------------------- the user's steps

	/** Connects the main screen to the stand-in and opens the side menu with the camera settings. */
	private void connect() throws Exception {
		// Opening the drawer and letting it settle before any row is tapped keeps taps from
		// landing while it is still sliding.
		main = TestPhone.connect().get();
		menu = ConnectTest.menu(main);
		main.findViewById(R.id.img_option).performClick();
		MainScreenTest.settle(main);
	}

	/** Opens the main screen without a camera and its side menu with the app settings. */
	private void openMenu() throws Exception {
		new File(MyApplication.getStoragePath()).mkdirs();
		// The main screen is built without an intent and without a running camera connection, so
		// only the app settings can be expected.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu = ConnectTest.menu(main);
		main.findViewById(R.id.img_option).performClick();
		MainScreenTest.settle(main);
	}

	/** Taps the side menu's row of this type and gives the dialog it opens. */
	private Dialog open(int type) throws Exception {
		// Groups and rows are searched in order and the first row of the type is tapped; a missing
		// type fails the test with that type in the message.
		for (int g = 0; g < menu.childItems.size(); g++) {
			ArrayList items = (ArrayList) menu.childItems.get(g);
			for (int c = 0; c < items.size(); c++)
				if (((MenuItem) items.get(c)).type == type)
					return tap(g, c);
		}
		throw new AssertionError("no menu row of type " + type);
	}

	private Dialog openCamera(String ssid) throws Exception {
		// Group 0 holds the camera rows, matched by their ssid.
		ArrayList cameras = (ArrayList) menu.childItems.get(0);
		return tap(0, cameras.indexOf(cameraRow(ssid)));
	}

	private Dialog tap(int group, int child) throws Exception {
		ExpandableListView list = menu.menuList;
		// A child's flat list position exists only while its group is expanded, so the group is
		// expanded first.
		if (!list.isGroupExpanded(group))
			list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		TestPhone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		// The latest dialog is the one the tap just opened.
		return ShadowDialog.getLatestDialog();
	}

	private static Dialog pick(Dialog dialog, int position) {
		// The same dialog is returned so calls can chain into ok.
		click((ListView) dialog.findViewById(R.id.lv), position);
		return dialog;
	}

	private static void click(ListView rows, int position) {
		// A row view is built by the adapter and clicked directly, so the row's own click handling
		// runs without the list's item-click path.
		rows.getAdapter().getView(position, null, rows).performClick();
	}

	/** OK is the dialog's first button. */
	private static void ok(Dialog dialog) {
		dialog.findViewById(R.id.btn1).performClick();
	}

	/** Turns a number picker to this value, as the user's swipe does. */
	private static void scroll(Dialog dialog, int picker, int value) throws Exception {
		// setValueInternal is called with notify true so the picker's value-change listener fires,
		// which updates the dialog title; setValue alone does not notify.
		Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		turn.setAccessible(true);
		turn.invoke(dialog.findViewById(picker), value, true);
	}

	// ---------------------------------------------------------------- what the user sees

	private static int checkedRow(ListView rows) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			ImageView mark = (ImageView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.img);
			// A row counts as checked when its mark's background was created from list_selected;
			// the first such row wins, and -1 means none is marked.
			if (shadowOf(mark.getBackground()).getCreatedFromResId() == R.drawable.list_selected)
				return i;
		}
		return -1;
	}

	private MenuItem row(int type) {
		// Returns the first row of the type across all groups, or null.
		for (Object items : menu.childItems)
			for (Object item : (ArrayList) items)
				if (((MenuItem) item).type == type)
					return (MenuItem) item;
		return null;
	}

	private MenuItem cameraRow(String ssid) {
		for (Object item : (ArrayList) menu.childItems.get(0))
			if (ssid.equals(((MenuItem) item).ssid))
				return (MenuItem) item;
		return null;
	}

	/** The network the camera-switch dialog is waiting for, or null when it shows no switch. */
	private String switchingTo() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = (TextView) dialog.findViewById(R.id.txt_second);
		// findViewById runs before the isShowing check, so the latest dialog may be closed; any
		// mismatch in the message gives null.
		if (!dialog.isShowing() || message == null || !main.getString(R.string.msg_wifi_switching).equals(message.getText().toString()))
			return null;
		return ((TextView) dialog.findViewById(R.id.txt_first)).getText().toString();
	}

	private static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	private static ScanResult scan(String ssid) {
		// Only the SSID varies; the other scan fields are fixed for every result.
		return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:02", "", 0, 2412);
	}

	private void waitForToast(int text) throws Exception {
		final String expected = main.getString(text);
		// The assert after the wait still runs, so a toast that never came fails with the expected
		// and the actual text.
		TestPhone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}
}
