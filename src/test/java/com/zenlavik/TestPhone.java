package com.zenlavik;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.zenlavik.camera.CameraController;
import com.zenlavik.control.RemoteCamera;
import com.zenlavik.data.AppConfig;
import com.zenlavik.util.WifiHelper;
import com.zenlavik.widget.FNActionBar;
import com.zenlavik.widget.ToastUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInCamera;

/** The phone of the tests and the launcher: its Wi-Fi state, the app's key, and the stand-in camera. */
public class TestPhone {
	/** Puts the phone on the Wi-Fi network ssid, whose gateway is this machine. */
	public static void joinWifi(String ssid) {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The SSID is stored in double quotes, the form WifiInfo uses for names it can decode.
		shadowOf(info).setSSID("\"" + ssid + "\"");
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007f;
		shadowOf(wifi).setDhcpInfo(dhcp);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
		// Both the Wi-Fi entry and the active network are set, so either lookup sees a connected
		// Wi-Fi.
		shadowOf(connectivity).setActiveNetworkInfo(network);
	}

	/** Gives the app the API key of its manifest meta-data, which the project does not ship. */
	public static void giveKey() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putString("com.zenlavik.sdk.API_KEY", "test-key");
		// The whole meta-data bundle is replaced, so any other entries in the package's meta-data
		// are gone.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
	}

	/**
	 * RemoteCamera and WifiHelper keep the key and the phone of their first creation for the whole process, while
	 * each test has a phone of its own: a test forgets them first. AppConfig forgets the listeners of earlier tests'
	 * screens, and the action bar, looked up once, is found anew in the test's own window.
	 */
	public static void reset() throws Exception {
		for (Class<?> type : new Class<?>[] { RemoteCamera.class, WifiHelper.class, AppConfig.class, FNActionBar.class }) {
			// Each class must declare a static field named instance; otherwise
			// NoSuchFieldException aborts reset.
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// The one toast the app reuses belongs to the application it was made in.
		Field toast = ToastUtil.class.getDeclaredField("currentToast");
		toast.setAccessible(true);
		toast.set(null, null);
	}

	public static StandInCamera startCamera() throws Exception {
		File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card");
		card.mkdirs();
		// The settings path is relative, so it resolves against the process's working directory
		// and the tests must run from the project folder.
		StandInCamera camera = new StandInCamera(card, new File("stubs/standin/settings.txt"));
		camera.start();
		return camera;
	}

	/** Starts the main screen on the camera's network, with the key, and waits for the session. */
	public static ActivityController<MainActivity> connect() throws Exception {
		joinWifi("DASHCAM");
		giveKey();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CameraController.isReady() && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return main;
	}

	/** Runs the main looper and lets worker threads go on until the condition holds or 15 s have passed. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// 300 rounds of 50 ms of looper time plus a 50 ms real sleep give about 15 s of wall
		// clock, the limit named above.
		for (int i = 0; i < 300; i++) {
			if (condition.call())
				return true;
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		// One last check after the final round, whose result is returned as it is.
		return condition.call();
	}
}
