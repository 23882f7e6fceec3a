/*
 * Checks the app's camera session against a StandInCamera that each test starts fresh: connecting,
 * refusing, disconnecting from the menu, losing Wi-Fi and offering to reconnect. TestPhone does
 * the setup and the waiting. The helpers read the side menu's groupItems and childItems, which
 * hold MenuItem objects whose type identifies a group. tearDown closes dialogs and the app's
 * session before stopping the camera.
 */
package com.zenlavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraSettings;
import com.zenlavik.eeyelog.R;
import com.zenlavik.widget.PickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	private StandInCamera camera;

	@Before
	public void setUp() throws Exception {
		TestPhone.reset();
		camera = TestPhone.startCamera();
	}

	@After
	public void tearDown() {
		PickerDialog.dismissAll();
		CameraController.shutdown(true);
		camera.stop();
	}

	@Test
	public void connectsAndShowsTheCameraAndItsSettingsInTheMenu() throws Exception {
		MainActivity main = TestPhone.connect().get();
		// connect returns an ActivityController whose activity is already connected, so isReady
		// holds without any waiting.
		assertTrue(CameraController.isReady());
		assertEquals("127.0.0.1", CameraSettings.ip);
		SideMenuFragment menu = menu(main);
		// labels turns each of group 0's children into ssid + " " + status, so the connected
		// network reads "DASHCAM" followed by the connected text.
		assertTrue(labels((ArrayList) menu.childItems.get(0)).contains("DASHCAM " + main.getString(R.string.item_connected)));
		// This is the index of the group whose MenuItem type is 5; -1, when no group has that
		// type, would make childItems.get throw.
		int settings = group(menu, 5);
		// The expected label is built from the camera's own current value through getDisplayValue,
		// so it holds whatever the settings file gives.
		assertTrue(labels((ArrayList) menu.childItems.get(settings)).contains(main.getString(R.string.title_camera_video_resolution) + " " + menu.getDisplayValue(camera.get("video_resolution"))));
	}

	@Test
	public void refusesTheCameraWithoutTheAppKey() throws Exception {
		// Only the network is joined, and MainActivity is built directly, skipping
		// TestPhone.connect.
		TestPhone.joinWifi("DASHCAM");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(TestPhone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// A dialog without txt_second yields null, and the waiting goes on.
				TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.txt_second);
				return message != null && main.getString(R.string.msg_camera_disconnect).equals(message.getText().toString());
			}
		}));
		assertFalse(CameraController.isReady());
	}

	@Test
	public void disconnectFromTheMenuEndsTheSession() throws Exception {
		MainActivity main = TestPhone.connect().get();
		SideMenuFragment menu = menu(main);
		ExpandableListView list = menu.menuList;
		// The group row is tapped by its flat list position, and the click handler gets a null
		// view.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group(menu, 6))), 0);
		assertTrue(TestPhone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !CameraController.isReady();
			}
		}));
	}

	@Test
	public void wifiLostDropsTheCamera() throws Exception {
		MainActivity main = TestPhone.connect().get();
		// Mobile data going down leaves the camera's Wi-Fi alone.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		// newInstance takes no type name, so mTypeName is set by reflection for any code that
		// reads getTypeName.
		Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
		typeName.setAccessible(true);
		typeName.set(mobile, "MOBILE");
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile));
		// idle delivers the broadcast on the main looper. The half-second sleep gives a background
		// disconnect time to happen before isReady is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		assertTrue(CameraController.isReady());
		// Turning Wi-Fi off is expected to end the session. That happens asynchronously, hence
		// waitFor.
		Intent off = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
		main.sendBroadcast(off);
		assertTrue(TestPhone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !CameraController.isReady();
			}
		}));
	}

	@Test
	public void comingBackOnAnotherNetworkOffersToReconnect() throws Exception {
		ActivityController<MainActivity> controller = TestPhone.connect();
		final MainActivity main = controller.get();
		// After the pause, the test waits for "latest_ssid" to hold DASHCAM before switching
		// networks.
		controller.pause();
		assertTrue(TestPhone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "DASHCAM".equals(MyApplication.getPreferences().getString("latest_ssid", null));
			}
		}));
		TestPhone.joinWifi("HOME");
		// DASHCAM is reported in range on 2412 MHz while the phone sits on HOME.
		ScanResult inRange = ShadowScanResult.newInstance("DASHCAM", "02:00:00:00:00:01", "", 0, 2412);
		WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(inRange));
		controller.resume();
		// The reconnect dialog is expected right after resume, without waiting.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(String.format(main.getString(R.string.msg_reconnect), "DASHCAM"), ((TextView) dialog.findViewById(R.id.msg)).getText().toString());

		// The camera's network is in range but not saved on the phone: the Wi-Fi settings open once for the user.
		dialog.findViewById(R.id.btn1).performClick();
		// About 70 x 50 ms of real time passes, with the looper idled each round, for the work the
		// tap starts.
		for (int i = 0; i < 70; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		int settingsShown = 0;
		// Every recorded started activity is drained and only Wi-Fi settings intents are counted,
		// so opening them twice fails the test.
		for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; )
			if (Settings.ACTION_WIFI_SETTINGS.equals(started.getAction()))
				settingsShown++;
		assertEquals(1, settingsShown);
	}

	static SideMenuFragment menu(MainActivity main) {
		return (SideMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
	}

	/**
	 * Returns the position of the first group whose type matches, or -1.
	 */
	static int group(SideMenuFragment menu, int type) {
		for (int i = 0; i < menu.groupItems.size(); i++)
			if (((MenuItem) menu.groupItems.get(i)).type == type)
				return i;
		return -1;
	}

	/**
	 * Each MenuItem becomes its ssid, a space, then its status.
	 */
	static ArrayList<String> labels(ArrayList items) {
		ArrayList<String> labels = new ArrayList<String>();
		for (Object item : items)
			labels.add(((MenuItem) item).ssid + " " + ((MenuItem) item).status);
		return labels;
	}
}
