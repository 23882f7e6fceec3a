/*
 * Wraps a RemoteCamera handle in static methods that open and close a camera session and mirror
 * the camera's reported values into the static fields of CameraSettings. init must run first to
 * create the handle. connect records the device's identity, startSession marks the session ready
 * and registers the listener, and loadAllParams then fills the cache from one state query plus an
 * options query per selectable setting. Every command wrapper reads the integer under "error" in
 * the returned map: 0 lets it update the cache, while -4 or -3 ends the session through
 * disconnect. connected is cleared by init and shutdown and set by startSession, and clockSynced
 * is cleared at each startSession.
 */
package com.zenlavik.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.zenlavik.FileListFragment;
import com.zenlavik.LiveFragment;
import com.zenlavik.MyApplication;
import com.zenlavik.SideMenuFragment;
import com.zenlavik.control.CameraEventListener;
import com.zenlavik.control.RemoteCamera;
import com.zenlavik.data.AppConfig;
import com.zenlavik.media.MediaFile;
import com.zenlavik.widget.DownloadListDialog;
import com.zenlavik.util.WifiHelper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class CameraController {
	/**
	 * Camera handle created by init. isReady, startSession and loadAllParams check it for null;
	 * the other wrappers call it directly, so they need init to have run.
	 */
	static RemoteCamera api;
	static Context context;
	private static WifiHelper wifiHelper;
	/**
	 * Set by startSession and cleared by init and shutdown; isReady reports it only while api
	 * exists.
	 */
	private static boolean connected = false;
	/**
	 * Read by stopRecording to decide whether the clock and dual-stream step still needs one
	 * attempt in this session.
	 */
	private static boolean clockSynced = false;
	/**
	 * Runs a Heartbeat for cameras where CameraStatus.isNovatek holds. startSession starts one
	 * only while this is null, and shutdown interrupts it.
	 */
	static Thread keepAliveThread = null;

	/*
	 * Listener registered with the camera while a session is open.
	 */
	private static CameraEventListener statusListener = new CameraListener();

	/*
	 * @param context The Context to use.
	 */
	public static void init(Context context) {
		// Stored before the key lookup so the rest of the class can use the same context.
		CameraController.context = context;
		String apikey = null;

		// The key is read from the application's manifest meta-data. Any failure, such as absent
		// meta-data making metaData null, is printed and leaves apikey null, which is still passed
		// to RemoteCamera.getInstance.
		try {
			apikey = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("com.zenlavik.sdk.API_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}

		api = RemoteCamera.getInstance(context, apikey);
		// WifiHelper is obtained with the application context, not the one passed in.
		wifiHelper = WifiHelper.getInstance(context.getApplicationContext());
		// A fresh init always starts with no session, whatever state came before.
		connected = false;
	}

	/*
	 * Connect to the camera at the given IP address and store the device information it reports.
	 * @return Whether the camera answered without error.
	 */
	public static boolean connect(String ip) {
		// The check below compares by value with an autoboxed Integer 0. It is true only when the
		// map stores an Integer equal to 0, so a Long 0 would count as failure.
		HashMap h = api.connect(ip, true);
		boolean ok = h.get("error").equals(0);

		// On success only, the IP and the reported fields are stored. Each field is copied only
		// when the camera sent it, so an absent key keeps the value from before.
		if (ok) {
			CameraSettings.ip = ip;

			String chip = (String) h.get("chip");
			if (chip != null)
				CameraSettings.chip = chip;

			String appType = (String) h.get("app_type");
			if (appType != null)
				CameraSettings.appType = appType;

			String apiVer = (String) h.get("api_ver");
			if (apiVer != null)
				CameraSettings.apiVer = apiVer;

			String fwVer = (String) h.get("fw_ver");
			if (fwVer != null)
				CameraSettings.fwVer = fwVer;

			String model = (String) h.get("model");
			if (model != null)
				CameraSettings.model = model;

			String brand = (String) h.get("brand");
			if (brand != null)
				CameraSettings.brand = brand;

			String rootPath = (String) h.get("root_path");
			if (rootPath != null)
				CameraSettings.rootPath = rootPath;

			// The postfix is stored lower-cased, so a reported "ABC" is kept as "abc".
			String secPostfix = (String) h.get("sec_postfix");
			if (secPostfix != null)
				CameraSettings.secPostfix = secPostfix.toLowerCase();
		}

		return ok;
	}

	/*
	 * Mark the session as established. Unless the camera is recording, the camera clock and
	 * dual streams are set when allowed. The current SSID is remembered and the status
	 * listener is registered.
	 * @return Whether a session is established with the camera.
	 */
	public static boolean startSession() {
		boolean ok = false;

		// Without init there is no handle, and the method returns false without touching any
		// state.
		if (api != null) {
			// This is cleared at the start of every session, so stopRecording can make one more
			// attempt later if the steps below do not succeed here.
			clockSynced = false;

			SharedPreferences pref = MyApplication.getPreferences();
			// clockAutoSet defaults to true when the preference was never written.
			boolean overAllowed = pref.getBoolean("clockAutoSet", true);
			// Locale.US keeps the digits and separators in ASCII whatever the phone's language.
			// The time is the phone's local time.
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());

			// The setup steps are skipped only when the camera is an Ambarella one and its cached
			// status is "record". Any other chip, or a null status, runs them.
			if (!CameraStatus.isAmbarella() || CameraSettings.status == null || !CameraSettings.status.equals("record")) {
				// The clock is written only when a camera_clock value is cached and the user
				// allows it.
				if (CameraSettings.cameraClock != null && overAllowed) {
					// The third argument is false for Novatek cameras; setParam passes its
					// caseSensitive flag in this position.
					HashMap h = api.applySetting("camera_clock", now, !CameraStatus.isNovatek());
					if (h.get("error").equals(0))
						clockSynced = true;
				}

				// Dual streams are switched on whenever the setting is cached with any value other
				// than "on".
				if (CameraSettings.dualStreams != null && !CameraSettings.dualStreams.equals("on")) {
					HashMap h = api.setValue("dual_streams", "on");
					// A successful dual-stream change also sets clockSynced, so stopRecording
					// will not repeat either step this session.
					if (h.get("error").equals(0))
						clockSynced = true;
				}
			}

			// The session counts as established even if the clock or dual-stream steps failed.
			connected = true;

			if (wifiHelper.isConnected()) {
				SharedPreferences pref2 = MyApplication.getPreferences();
				SharedPreferences.Editor editor = pref2.edit();

				// Known SSIDs are kept in one string, each followed by two spaces, e.g. "CamA
				// CamB  ". Searching for the whole name, with two spaces put before the list,
				// keeps a name from being appended twice.
				String ssids = pref2.getString("SSIDs", "");
				String ssid = wifiHelper.getConnectedSsid();

				// The trace shows how a name that is only a prefix of a stored one is handled:
				// with ssids "CamAB  " and ssid "CamA", the search for "  CamA  " in "  CamAB  "
				// fails, so "CamA  " is appended.
				if (!("  " + ssids).contains("  " + ssid + "  "))
					editor.putString("SSIDs", ssids + ssid + "  ");

				// The map from getCameraMacs is looked up by the gateway IP string. When it holds
				// an SSID there, the preference named by that SSID is set to the SSID now
				// connected.
				HashMap<String, String> reverseMap = wifiHelper.getCameraMacs();
				String serial = wifiHelper.getGatewayIp();
				String originalSSID = reverseMap.get(serial);

				if (originalSSID != null)
					editor.putString(originalSSID, ssid);

				// commit writes synchronously, and it runs even when nothing was put.
				editor.commit();
			}

			LiveFragment.refreshLive();
			SideMenuFragment.refreshMenu(true);

			if (FileListFragment.isFragmentShowing())
				FileListFragment.refreshIfVisible();

			// The listener is added only after the cache and UI refreshes above.
			api.addListener(statusListener);

			// The heartbeat thread is created only for Novatek cameras and only when no thread
			// object is stored yet.
			if (CameraStatus.isNovatek() && keepAliveThread == null) {
				Heartbeat heartbeat = new Heartbeat();
				keepAliveThread = new Thread(heartbeat);
				keepAliveThread.start();
			}

			ok = true;
		}

		return ok;
	}

	/*
	 * End the current session.
	 * @param fromMainThread Whether the UI is refreshed and the status listener removed.
	 */
	public static void shutdown(boolean fromMainThread) {
		// connected drops first, so isReady reports false while the rest of the teardown runs.
		connected = false;

		if (keepAliveThread != null)
			keepAliveThread.interrupt();

		// The cached settings are cleared whether or not the UI is refreshed.
		CameraSettings.reset();

		// Callers passing false skip the UI refresh and leave the status listener registered.
		if (fromMainThread) {
			LiveFragment.refreshLive();
			DownloadListDialog.refresh();
			SideMenuFragment.refreshMenu(true);
			api.removeListener(statusListener);
		}

		if (api != null) {
			// The camera link is closed last, after the local state has been cleared.
			api.disconnect();
		}
	}

	/*
	 * End the current session and refresh the UI.
	 */
	public static void disconnect() {
		shutdown(true);
	}

	/*
	 * @return Whether a session is established with the camera.
	 */
	public static boolean isReady() {
		// A connected flag counts only while a handle exists.
		return api == null ? false : connected;
	}

	/*
	 * The value of key "error" in the returned HashMap is an integer error code.
	 * @param json A command in JSON; its token is replaced by the session token.
	 */
	public static HashMap sendJson(String json) {
		HashMap h = api.sendJson(json);
		Object error = h.get("error");
		
		// -4 and -3 are the two codes on which each wrapper here ends the session. The map is
		// still returned, so the caller can read the code.
		if (error.equals(-4) || error.equals(-3))
			disconnect();

		return h;
	}

	/*
	 * Set the value for a particular parameter.
	 * @param key The parameter's key defined by the camera's API.
	 * @param val The value to be set for the key.
	 */
	public static HashMap setParam(String key, String val) {
		// Same as the three-argument form with caseSensitive set to true.
		return setParam(key, val, true);
	}

	/*
	 * Set the value for a particular parameter and cache it in CameraSettings.
	 * @param key The parameter's key defined by the camera's API.
	 * @param val The value to be set for the key.
	 */
	public static HashMap setParam(String key, String val, boolean caseSensitive) {
		// The cache is updated only after the camera accepts the value, and it stores the string
		// the caller passed, not one read back.
		HashMap h = api.applySetting(key, val, caseSensitive);
		Object error = h.get("error");

		if (error.equals(0)) {
			if (key.equals("live_resolution"))
				CameraSettings.liveResolution = val;
			else if (key.equals("video_resolution")) {
				CameraSettings.videoResolution = val;

				// video_free is re-read after a resolution change only when it is cached. That
				// query's code replaces error, so a -4 or -3 from it also disconnects, while h
				// still holds the result of the set command.
				if (CameraSettings.videoFree != null)
					error = fetchSetting("video_free").get("error");
			} else if (key.equals("video_quality"))
				CameraSettings.videoQuality = val;
			else if (key.equals("video_timelapse"))
				CameraSettings.videoTimelapse = val;
			else if (key.equals("video_stamp"))
				CameraSettings.videoStamp = val;
			else if (key.equals("video_stamp_date"))
				CameraSettings.videoStampDate = val;
			else if (key.equals("video_stamp_time"))
				CameraSettings.videoStampTime = val;
			else if (key.equals("video_stamp_driverid"))
				CameraSettings.videoStampDriverId = val;
			else if (key.equals("video_date_print"))
				CameraSettings.videoDatePrint = val;
			else if (key.equals("video_hdr"))
				CameraSettings.videoHdr = val;
			else if (key.equals("video_ev"))
				CameraSettings.videoEv = val;
			else if (key.equals("video_audio"))
				CameraSettings.videoAudio = val;
			else if (key.equals("video_motion_det"))
				CameraSettings.videoMotionDet = val;
			else if (key.equals("auto_record"))
				CameraSettings.autoRecord = val;
			else if (key.equals("video_cyclic"))
				CameraSettings.videoCyclic = val;
			else if (key.equals("video_cyclic_1"))
				CameraSettings.videoCyclic1 = val;
			else if (key.equals("pip_style"))
				CameraSettings.pipStyle = val;
			else if (key.equals("photo_resolution")) {
				CameraSettings.photoResolution = val;

				// Same follow-up as for video_resolution, using photo_free.
				if (CameraSettings.photoFree != null)
					error = fetchSetting("photo_free").get("error");
			} else if (key.equals("photo_quality"))
				CameraSettings.photoQuality = val;
			else if (key.equals("photo_timelapse"))
				CameraSettings.photoTimelapse = val;
			else if (key.equals("photo_stamp"))
				CameraSettings.photoStamp = val;
			else if (key.equals("photo_stamp_date"))
				CameraSettings.photoStampDate = val;
			else if (key.equals("photo_stamp_time"))
				CameraSettings.photoStampTime = val;
			else if (key.equals("photo_stamp_driverid"))
				CameraSettings.photoStampDriverId = val;
			else if (key.equals("capture_mode"))
				CameraSettings.captureMode = val;
			else if (key.equals("wifi_station"))
				CameraSettings.wifiStation = val;
			else if (key.equals("wifi_mode"))
				CameraSettings.wifiMode = val;
			else if (key.equals("gps"))
				CameraSettings.gps = val;
			else if (key.equals("gps_voice"))
				CameraSettings.gpsVoice = val;
			else if (key.equals("fcws"))
				CameraSettings.fcws = val;
			else if (key.equals("ldws"))
				CameraSettings.ldws = val;
			else if (key.equals("video_stream_type"))
				CameraSettings.videoStreamType = val;
			else if (key.equals("file_protect"))
				CameraSettings.fileProtect = val;
			else if (key.equals("mode")) {
				CameraSettings.mode = val;
				// After a mode change the status is always re-read, with the same replacement of
				// error.
				error = fetchSetting("status").get("error");
			} else if (key.equals("dual_streams"))
				CameraSettings.dualStreams = val;
			else if (key.equals("camera_clock"))
				CameraSettings.cameraClock = val;
			// The Wi-Fi credentials are not cached here
			else if (key.equals("wifi_ssid"))
				;
			else if (key.equals("wifi_password"))
				;
			else if (key.equals("driverid"))
				CameraSettings.driverId = val;
			else if (key.equals("auto_poweroff"))
				CameraSettings.autoPoweroff = val;
			else if (key.equals("sensor_sensitivity"))
				CameraSettings.sensorSensitivity = val;
			else if (key.equals("tv_mode"))
				CameraSettings.tvMode = val;
			else if (key.equals("language"))
				CameraSettings.language = val;
			else if (key.equals("zoom_max"))
				CameraSettings.zoomMax = Integer.parseInt(val);
			else if (key.equals("zoom_current"))
				CameraSettings.zoomCurrent = Integer.parseInt(val);
			else if (key.equals("status"))
				CameraSettings.status = val;
			else if (key.equals("card_status"))
				CameraSettings.cardStatus = val;
			else if (key.equals("video_free"))
				CameraSettings.videoFree = val;
			else if (key.equals("photo_free"))
				CameraSettings.photoFree = val;
			else if (key.equals("camera_free"))
				CameraSettings.cameraFree = val;
			else if (key.equals("battery_level"))
				CameraSettings.batteryLevel = val;
		}

		// Uses the code from the follow-up query when one ran, otherwise the code from the set
		// command.
		if (error.equals(-4) || error.equals(-3))
			disconnect();

		return h;
	}

	/**
	 * Forwards to the handle; deleteFile is passed on as given.
	 */
	public static void cancelFileTransfer(String remotePath, boolean deleteFile) {
		api.cancelFileTransfer(remotePath, deleteFile);
	}

	/*
	 * The value of key "error" in the returned HashMap is an integer error code. Key "param"
	 * holds the value returned by the camera, which is cached in CameraSettings.
	 * @param key The parameter's key defined by the camera's API.
	 */
	public static HashMap fetchSetting(String key) {
		// Unlike setParam, the value cached here is the one the camera returns under "param", not
		// one supplied by the caller.
		HashMap h = api.getParameter(key);
		Object error = h.get("error");

		if (error.equals(0)) {
			String val = (String) h.get("param");

			// A key not matched below is returned with nothing cached. This chain caches
			// wifi_ssid, wifi_password and camera_reset, which setParam does not, and leaves out
			// driverid, auto_poweroff and wifi_station, which setParam caches.
			if (key.equals("live_resolution"))
				CameraSettings.liveResolution = val;
			else if (key.equals("video_resolution"))
				CameraSettings.videoResolution = val;
			else if (key.equals("video_quality"))
				CameraSettings.videoQuality = val;
			else if (key.equals("video_timelapse"))
				CameraSettings.videoTimelapse = val;
			else if (key.equals("video_stamp"))
				CameraSettings.videoStamp = val;
			else if (key.equals("video_stamp_date"))
				CameraSettings.videoStampDate = val;
			else if (key.equals("video_stamp_time"))
				CameraSettings.videoStampTime = val;
			else if (key.equals("video_stamp_driverid"))
				CameraSettings.videoStampDriverId = val;
			else if (key.equals("video_date_print"))
				CameraSettings.videoDatePrint = val;
			else if (key.equals("video_hdr"))
				CameraSettings.videoHdr = val;
			else if (key.equals("video_ev"))
				CameraSettings.videoEv = val;
			else if (key.equals("video_audio"))
				CameraSettings.videoAudio = val;
			else if (key.equals("video_motion_det"))
				CameraSettings.videoMotionDet = val;
			else if (key.equals("auto_record"))
				CameraSettings.autoRecord = val;
			else if (key.equals("video_cyclic"))
				CameraSettings.videoCyclic = val;
			else if (key.equals("video_cyclic_1"))
				CameraSettings.videoCyclic1 = val;
			else if (key.equals("pip_style"))
				CameraSettings.pipStyle = val;
			else if (key.equals("photo_resolution"))
				CameraSettings.photoResolution = val;
			else if (key.equals("photo_quality"))
				CameraSettings.photoQuality = val;
			else if (key.equals("photo_timelapse"))
				CameraSettings.photoTimelapse = val;
			else if (key.equals("photo_stamp"))
				CameraSettings.photoStamp = val;
			else if (key.equals("photo_stamp_date"))
				CameraSettings.photoStampDate = val;
			else if (key.equals("photo_stamp_time"))
				CameraSettings.photoStampTime = val;
			else if (key.equals("photo_stamp_driverid"))
				CameraSettings.photoStampDriverId = val;
			else if (key.equals("capture_mode"))
				CameraSettings.captureMode = val;
			else if (key.equals("wifi_mode"))
				CameraSettings.wifiMode = val;
			else if (key.equals("gps"))
				CameraSettings.gps = val;
			else if (key.equals("gps_voice"))
				CameraSettings.gpsVoice = val;
			else if (key.equals("fcws"))
				CameraSettings.fcws = val;
			else if (key.equals("ldws"))
				CameraSettings.ldws = val;
			else if (key.equals("video_stream_type"))
				CameraSettings.videoStreamType = val;
			else if (key.equals("file_protect"))
				CameraSettings.fileProtect = val;
			else if (key.equals("mode"))
				CameraSettings.mode = val;
			else if (key.equals("camera_clock"))
				CameraSettings.cameraClock = val;
			else if (key.equals("wifi_ssid"))
				CameraSettings.wifiSsid = val;
			else if (key.equals("wifi_password"))
				CameraSettings.wifiPassword = val;
			else if (key.equals("mode"))
				CameraSettings.mode = val;
			else if (key.equals("dual_streams"))
				CameraSettings.dualStreams = val;
			else if (key.equals("sensor_sensitivity"))
				CameraSettings.sensorSensitivity = val;
			else if (key.equals("tv_mode"))
				CameraSettings.tvMode = val;
			else if (key.equals("language"))
				CameraSettings.language = val;
			else if (key.equals("camera_reset"))
				CameraSettings.cameraReset = val;
			else if (key.equals("zoom_max"))
				CameraSettings.zoomMax = Integer.parseInt(val);
			else if (key.equals("zoom_current"))
				CameraSettings.zoomCurrent = Integer.parseInt(val);
			else if (key.equals("status"))
				CameraSettings.status = val;
			else if (key.equals("card_status"))
				CameraSettings.cardStatus = val;
			else if (key.equals("video_free"))
				CameraSettings.videoFree = val;
			else if (key.equals("photo_free"))
				CameraSettings.photoFree = val;
			else if (key.equals("camera_free"))
				CameraSettings.cameraFree = val;
			else if (key.equals("battery_level"))
				CameraSettings.batteryLevel = val;
		} else if (error.equals(-4) || error.equals(-3)) {
			// A failed query disconnects only on -4 or -3; other codes are just returned.
			disconnect();
		}

		return h;
	}

	/*
	 * Fetch all queryable properties in one command execution, and fetch the options of
	 * the selectable ones.
	 */
	public static boolean loadAllParams() {
		boolean ok = false;

		if (api != null) {
			// All current values come from one getState call. Each key present is cached, and for
			// selectable settings fetchConfig then asks for the options, so a camera reporting 30
			// selectable keys costs 31 commands.
			HashMap h = api.getState();
			Object error = h.get("error");
			// ok reflects only the getState result; codes returned by fetchConfig do not change
			// it.
			ok = error.equals(0);

			if (ok) {
				// data is reused for every key. A null means the camera did not report that key,
				// and the cached field is left as it was.
				String data;

				data = (String) h.get("live_resolution");
				if (data != null) {
					CameraSettings.liveResolution = data;
					fetchConfig("live_resolution");
				}

				data = (String) h.get("video_resolution");
				if (data != null) {
					CameraSettings.videoResolution = data;
					fetchConfig("video_resolution");
				}

				data = (String) h.get("video_quality");
				if (data != null) {
					CameraSettings.videoQuality = data;
					fetchConfig("video_quality");
				}

				data = (String) h.get("video_timelapse");
				if (data != null) {
					CameraSettings.videoTimelapse = data;
					fetchConfig("video_timelapse");
				}

				data = (String) h.get("video_stamp");
				if (data != null) {
					CameraSettings.videoStamp = data;
					fetchConfig("video_stamp");
				}

				data = (String) h.get("video_stamp_date");
				if (data != null) {
					CameraSettings.videoStampDate = data;
					fetchConfig("video_stamp_date");
				}

				data = (String) h.get("video_stamp_time");
				if (data != null) {
					CameraSettings.videoStampTime = data;
					fetchConfig("video_stamp_time");
				}

				data = (String) h.get("video_stamp_driverid");
				if (data != null) {
					CameraSettings.videoStampDriverId = data;
					fetchConfig("video_stamp_driverid");
				}

				data = (String) h.get("video_date_print");
				if (data != null) {
					CameraSettings.videoDatePrint = data;
					fetchConfig("video_date_print");
				}

				data = (String) h.get("video_hdr");
				if (data != null) {
					CameraSettings.videoHdr = data;
					fetchConfig("video_hdr");
				}

				data = (String) h.get("video_ev");
				if (data != null) {
					CameraSettings.videoEv = data;
					fetchConfig("video_ev");
				}

				data = (String) h.get("video_audio");
				if (data != null) {
					CameraSettings.videoAudio = data;
					fetchConfig("video_audio");
				}

				data = (String) h.get("video_motion_det");
				if (data != null) {
					CameraSettings.videoMotionDet = data;
					fetchConfig("video_motion_det");
				}

				data = (String) h.get("auto_record");
				if (data != null) {
					CameraSettings.autoRecord = data;
					fetchConfig("auto_record");
				}

				data = (String) h.get("video_cyclic");
				if (data != null) {
					CameraSettings.videoCyclic = data;
					fetchConfig("video_cyclic");
				}

				data = (String) h.get("video_cyclic_1");
				if (data != null) {
					CameraSettings.videoCyclic1 = data;
					fetchConfig("video_cyclic_1");
				}

				data = (String) h.get("pip_style");
				if (data != null) {
					CameraSettings.pipStyle = data;
					fetchConfig("pip_style");
				}

				data = (String) h.get("photo_resolution");
				if (data != null) {
					CameraSettings.photoResolution = data;
					fetchConfig("photo_resolution");
				}

				data = (String) h.get("photo_quality");
				if (data != null) {
					CameraSettings.photoQuality = data;
					fetchConfig("photo_quality");
				}

				data = (String) h.get("photo_timelapse");
				if (data != null) {
					CameraSettings.photoTimelapse = data;
					fetchConfig("photo_timelapse");
				}

				data = (String) h.get("photo_stamp");
				if (data != null) {
					CameraSettings.photoStamp = data;
					fetchConfig("photo_stamp");
				}

				data = (String) h.get("photo_stamp_date");
				if (data != null) {
					CameraSettings.photoStampDate = data;
					fetchConfig("photo_stamp_date");
				}

				data = (String) h.get("photo_stamp_time");
				if (data != null) {
					CameraSettings.photoStampTime = data;
					fetchConfig("photo_stamp_time");
				}

				data = (String) h.get("photo_stamp_driverid");
				if (data != null) {
					CameraSettings.photoStampDriverId = data;
					fetchConfig("photo_stamp_driverid");
				}

				data = (String) h.get("capture_mode");
				if (data != null) {
					CameraSettings.captureMode = data;
					fetchConfig("capture_mode");
				}

				data = (String) h.get("gps");
				if (data != null) {
					CameraSettings.gps = data;
					fetchConfig("gps");
				}

				data = (String) h.get("gps_voice");
				if (data != null) {
					CameraSettings.gpsVoice = data;
					fetchConfig("gps_voice");
				}

				data = (String) h.get("fcws");
				if (data != null) {
					CameraSettings.fcws = data;
					fetchConfig("fcws");
				}

				data = (String) h.get("ldws");
				if (data != null) {
					CameraSettings.ldws = data;
					fetchConfig("ldws");
				}

				data = (String) h.get("video_stream_type");
				if (data != null) {
					CameraSettings.videoStreamType = data;
					fetchConfig("video_stream_type");
				}

				data = (String) h.get("file_protect");
				if (data != null) {
					CameraSettings.fileProtect = data;
					fetchConfig("file_protect");
				}

				data = (String) h.get("mode");
				if (data != null) {
					CameraSettings.mode = data;
					fetchConfig("mode");
				}

				data = (String) h.get("dual_streams");
				if (data != null) {
					CameraSettings.dualStreams = data;
					fetchConfig("dual_streams");
				}

				// camera_clock, wifi_ssid, wifi_password and driverid are cached without an
				// options query, as are camera_reset, wifi_station, zoom, status, card, free-space
				// and battery values further down.
				data = (String) h.get("camera_clock");
				if (data != null)
					CameraSettings.cameraClock = data;

				data = (String) h.get("wifi_ssid");
				if (data != null)
					CameraSettings.wifiSsid = data;

				data = (String) h.get("wifi_password");
				if (data != null)
					CameraSettings.wifiPassword = data;

				data = (String) h.get("driverid");
				if (data != null)
					CameraSettings.driverId = data;

				data = (String) h.get("auto_poweroff");
				if (data != null) {
					CameraSettings.autoPoweroff = data;
					fetchConfig("auto_poweroff");
				}

				data = (String) h.get("sensor_sensitivity");
				if (data != null) {
					CameraSettings.sensorSensitivity = data;
					fetchConfig("sensor_sensitivity");
				}

				data = (String) h.get("tv_mode");
				if (data != null) {
					CameraSettings.tvMode = data;
					fetchConfig("tv_mode");
				}

				data = (String) h.get("language");
				if (data != null) {
					CameraSettings.language = data;
					fetchConfig("language");
				}

				data = (String) h.get("camera_reset");
				if (data != null)
					CameraSettings.cameraReset = data;

				data = (String) h.get("wifi_station");
				if (data != null)
					CameraSettings.wifiStation = data;

				data = (String) h.get("wifi_mode");
				if (data != null) {
					CameraSettings.wifiMode = data;
					fetchConfig("wifi_mode");
				}

				// Parsed to int as in setParam, so a non-numeric zoom_max would throw here.
				data = (String) h.get("zoom_max");
				if (data != null)
					CameraSettings.zoomMax = Integer.parseInt(data);

				data = (String) h.get("zoom_current");
				if (data != null)
					CameraSettings.zoomCurrent = Integer.parseInt(data);

				data = (String) h.get("status");
				if (data != null)
					CameraSettings.status = data;

				data = (String) h.get("card_status");
				if (data != null)
					CameraSettings.cardStatus = data;

				data = (String) h.get("video_free");
				if (data != null)
					CameraSettings.videoFree = data;

				data = (String) h.get("photo_free");
				if (data != null)
					CameraSettings.photoFree = data;

				data = (String) h.get("camera_free");
				if (data != null)
					CameraSettings.cameraFree = data;

				data = (String) h.get("battery_level");
				if (data != null)
					CameraSettings.batteryLevel = data;
			} else {
				// Any failure of the state query ends the session, not only -4 or -3 as in the
				// other wrappers.
				disconnect();
			}
		}

		return ok;
	}

	/*
	 * Fetch the details of a setting and cache the returned "param" in CameraSettings.
	 * @param path The setting's key defined by the camera's API.
	 */
	public static HashMap fetchConfig(String path) {
		// Results go to the ...Detail fields, kept apart from the current values. Each key that
		// loadAllParams passes here has a Detail field in the chain below.
		HashMap h = api.getDetail(path);
		Object error = h.get("error");

		if (error.equals(0)) {
			String val = (String) h.get("param");

			if (path.equals("live_resolution"))
				CameraSettings.liveResolutionDetail = val;
			else if (path.equals("video_resolution"))
				CameraSettings.videoResolutionDetail = val;
			else if (path.equals("video_quality"))
				CameraSettings.videoQualityDetail = val;
			else if (path.equals("video_timelapse"))
				CameraSettings.videoTimelapseDetail = val;
			else if (path.equals("video_stamp"))
				CameraSettings.videoStampDetail = val;
			else if (path.equals("video_stamp_date"))
				CameraSettings.videoStampDateDetail = val;
			else if (path.equals("video_stamp_time"))
				CameraSettings.videoStampTimeDetail = val;
			else if (path.equals("video_stamp_driverid"))
				CameraSettings.videoStampDriverIdDetail = val;
			else if (path.equals("video_date_print"))
				CameraSettings.videoDatePrintDetail = val;
			else if (path.equals("video_hdr"))
				CameraSettings.videoHdrDetail = val;
			else if (path.equals("video_ev"))
				CameraSettings.videoEvDetail = val;
			else if (path.equals("video_audio"))
				CameraSettings.videoAudioDetail = val;
			else if (path.equals("video_motion_det"))
				CameraSettings.videoMotionDetDetail = val;
			else if (path.equals("auto_record"))
				CameraSettings.autoRecordDetail = val;
			else if (path.equals("video_cyclic"))
				CameraSettings.videoCyclicDetail = val;
			else if (path.equals("video_cyclic_1"))
				CameraSettings.videoCyclic1Detail = val;
			else if (path.equals("pip_style"))
				CameraSettings.pipStyleDetail = val;
			else if (path.equals("photo_resolution"))
				CameraSettings.photoResolutionDetail = val;
			else if (path.equals("photo_quality"))
				CameraSettings.photoQualityDetail = val;
			else if (path.equals("photo_timelapse"))
				CameraSettings.photoTimelapseDetail = val;
			else if (path.equals("photo_stamp"))
				CameraSettings.photoStampDetail = val;
			else if (path.equals("photo_stamp_date"))
				CameraSettings.photoStampDateDetail = val;
			else if (path.equals("photo_stamp_time"))
				CameraSettings.photoStampTimeDetail = val;
			else if (path.equals("photo_stamp_driverid"))
				CameraSettings.photoStampDriverIdDetail = val;
			else if (path.equals("capture_mode"))
				CameraSettings.captureModeDetail = val;
			else if (path.equals("wifi_mode"))
				CameraSettings.wifiModeDetail = val;
			else if (path.equals("gps"))
				CameraSettings.gpsDetail = val;
			else if (path.equals("gps_voice"))
				CameraSettings.gpsVoiceDetail = val;
			else if (path.equals("fcws"))
				CameraSettings.fcwsDetail = val;
			else if (path.equals("ldws"))
				CameraSettings.ldwsDetail = val;
			else if (path.equals("video_stream_type"))
				CameraSettings.videoStreamTypeDetail = val;
			else if (path.equals("file_protect"))
				CameraSettings.fileProtectDetail = val;
			else if (path.equals("mode"))
				CameraSettings.modeDetail = val;
			else if (path.equals("dual_streams"))
				CameraSettings.dualStreamsDetail = val;
			else if (path.equals("auto_poweroff"))
				CameraSettings.autoPoweroffDetail = val;
			else if (path.equals("sensor_sensitivity"))
				CameraSettings.sensorSensitivityDetail = val;
			else if (path.equals("tv_mode"))
				CameraSettings.tvModeDetail = val;
			else if (path.equals("language"))
				CameraSettings.languageDetail = val;
		} else if (error.equals(-4) || error.equals(-3)) {
			// As in fetchSetting, only -4 and -3 end the session.
			disconnect();
		}

		return h;
	}

	/*
	 * Stop recording, mark the camera idle and refresh the free space. The camera clock and dual
	 * streams are set once per session if that was not done yet.
	 */
	public static HashMap stopRecording() {
		HashMap h = api.stopRecording();
		Object error = h.get("error");
		// param, when present, names a section that is passed to AppConfig.update once the camera
		// is idle.
		String section = (String) h.get("param");

		// The status is set locally to "idle" without asking the camera.
		if (error.equals(0))
			CameraSettings.status = "idle";

		// The follow-up queries form a chain: each runs only while the previous step returned 0.
		// If video_free comes back -3, camera_free is skipped and the session ends below.
		if (error.equals(0) && CameraSettings.videoFree != null)
			error = fetchSetting("video_free").get("error");

		if (error.equals(0) && CameraSettings.cameraFree != null)
			error = fetchSetting("camera_free").get("error");

		// On this path the status has just been set to "idle", so whether the attempt runs depends
		// on clockSynced.
		if (error.equals(0) && !clockSynced && CameraSettings.status != null && !CameraSettings.status.equals("record") && !CameraSettings.status.equals("capture")) {
			SharedPreferences pref = MyApplication.getPreferences();
			boolean overAllowed = pref.getBoolean("clockAutoSet", true);
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());

			if (CameraSettings.cameraClock != null && overAllowed)
				api.setValue("camera_clock", now);

			if (CameraSettings.dualStreams != null && !CameraSettings.dualStreams.equals("on")) {
				api.setValue("dual_streams", "on");
			}
			// This is set whether or not the camera accepted either value, so stopRecording
			// makes this attempt at most once per session.
			clockSynced = true;
		}

		// AppConfig is updated only on success, when a section was returned and
		// CameraStatus.isIdle(false) holds.
		if (error.equals(0) && section != null && CameraStatus.isIdle(false))
			AppConfig.getInstance().update(section);

		// error may come from either free-space query rather than the stop command itself.
		if (error.equals(-4) || error.equals(-3))
			disconnect();

		return h;
	}

	/*
	 * Start recording, and refresh the cached camera status after the command succeeds.
	 */
	public static HashMap startRecording() {
		HashMap h = api.startRecording();
		Object error = h.get("error");

		// The status is fetched only after the start command succeeds.
		if (error.equals(0))
			error = fetchSetting("status").get("error");

		// h stays the start command's result even when the status query supplied the error.
		if (error.equals(-4) || error.equals(-3))
			disconnect();

		return h;
	}

	/**
	 * Takes a photo, then refreshes the status, photo free space and camera free space in turn,
	 * each only while the previous step returned 0. A returned section is then passed to
	 * AppConfig.
	 */
	public static HashMap takePhoto() {
		HashMap h = api.takePhoto();
		Object error = h.get("error");
		String section = (String) h.get("param");

		// The status is re-read only while previewing; otherwise the cached status is left as it
		// is.
		if (error.equals(0) && CameraStatus.isPreviewing())
			error = fetchSetting("status").get("error");

		if (error.equals(0) && CameraSettings.photoFree != null)
			error = fetchSetting("photo_free").get("error");

		if (error.equals(0) && CameraSettings.cameraFree != null)
			error = fetchSetting("camera_free").get("error");

		if (error.equals(0) && section != null && CameraStatus.isIdle(false))
			AppConfig.getInstance().update(section);

		if (error.equals(-4) || error.equals(-3))
			disconnect();

		return h;
	}

	/**
	 * Follows the stopRecording pattern but refreshes photo_free instead of video_free, and has no
	 * clock step.
	 */
	public static HashMap stopContinuousCapture() {
		HashMap h = api.stopContinuousCapture();
		Object error = h.get("error");
		String section = (String) h.get("param");

		// Success sets the cached status to idle, as stopRecording does.
		if (error.equals(0))
			CameraSettings.status = "idle";

		// Each free-space query runs only while the previous step returned 0 and the value is
		// cached.
		if (error.equals(0) && CameraSettings.photoFree != null)
			error = fetchSetting("photo_free").get("error");

		if (error.equals(0) && CameraSettings.cameraFree != null)
			error = fetchSetting("camera_free").get("error");

		// Same section rule as stopRecording: success, a returned section, and
		// CameraStatus.isIdle(false).
		if (error.equals(0) && section != null && CameraStatus.isIdle(false))
			AppConfig.getInstance().update(section);

		if (error.equals(-4) || error.equals(-3))
			disconnect();

		return h;
	}

	/**
	 * Only the disconnect rule is applied, and the map is returned unchanged.
	 */
	public static HashMap getStreamUrl() {
		HashMap h = api.getStreamUrl();
		Object error = h.get("error");

		if (error.equals(-4) || error.equals(-3))
			disconnect();

		return h;
	}

	/**
	 * Forwards to the handle with no error check.
	 */
	public static void cancelThumbnailTransfers(String remotePath) {
		api.cancelThumbnailTransfers(remotePath);
	}

	/**
	 * Only the disconnect rule is applied, and the map is returned unchanged.
	 */
	public static HashMap getRecordTime() {
		HashMap h = api.getRecordTime();
		Object error = h.get("error");

		if (error.equals(-4) || error.equals(-3))
			disconnect();

		return h;
	}

	/*
	 * Queue a download of the thumbnail (for a video, its IDR frame) of a file on the camera's
	 * storage.
	 */
	public static void downloadThumbnail(String name, File file, String remotePath, boolean forceNext, int priority) {
		// Only queues the transfer; forceNext and priority are forwarded as given, and nothing is
		// returned.
		api.queueThumbnailTransfer(name, file, remotePath, forceNext, priority);
	}

	/*
	 * Queue a download of a file on the camera's storage. With resume, the bytes file already
	 * holds are kept and only the rest is fetched.
	 */
	public static void downloadFile(String name, File file, String remotePath, boolean forceNext, int priority, boolean resume) {
		// Only queues the transfer; completion is not reported through this method.
		api.queueFileTransfer(name, file, remotePath, forceNext, priority, resume);
	}

	/*
	 * @param path The path on the camera.
	 */
	public static String getFileUrl(String path) {
		// Forwards to the handle; no error code or disconnect check applies.
		return api.getFileUrl(path);
	}

	/*
	 * Each entry returned by the camera has the form "size|yyyy-MM-dd HH:mm:ss|readonly",
	 * where the date and the flag are optional.
	 * @param path The path of the directory on the camera whose contents are to be retrieved.
	 * @return The files, or null on error.
	 */
	public static ArrayList<MediaFile> listFiles(String path) {
		HashMap h = api.listFiles(path);
		Object error = h.get("error");
		ArrayList<MediaFile> files = null;

		if (error.equals(0)) {
			files = new ArrayList<MediaFile>();
			// error is removed so that every remaining key is a file name.
			h.remove("error");

			// HashMap iteration order is unspecified, so the list does not keep the camera's
			// order.
			for (Object key : h.keySet()) {
				String file = (String) key;
				// For example, "2048||readonly" splits into "2048", "" and "readonly": size 2048,
				// the empty date keeps timestamp at -1, and the file is read-only. Trailing empty
				// fields are dropped by split, so "2048|" gives one element.
				String[] metadata = ((String) h.get(file)).split("\\|");
				// The size field must be a decimal long, or parseLong throws.
				long size = Long.parseLong(metadata[0]);
				// -1 stands for "no date" when the field is absent, empty or unparseable.
				long timestamp = -1;

				try {
					if (metadata.length > 1 && !metadata[1].equals(""))	{
						// With no locale or time zone given, the date is read with the phone's
						// default locale and time zone.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						timestamp = formatter.parse(metadata[1]).getTime();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// The full path is path followed directly by the key, so with path "/DCIM/" and
				// key "A.MP4" it is "/DCIM/A.MP4".
				MediaFile mf = new MediaFile(path + file, size, timestamp);

				if (metadata.length > 2 && metadata[2].equals("readonly"))
					mf.readOnly = true;

				files.add(mf);
			}
		} else if (error.equals(-4) || error.equals(-3)) {
			disconnect();
		}

		// null is returned on any error code, while an empty list means success with no files.
		return files;
	}

	public static HashMap deleteFile(String remotePath) {
		// Only the disconnect rule is applied, and the map is returned unchanged.
		HashMap h = api.deleteFile(remotePath);
		Object error = h.get("error");

		if (error.equals(-4) || error.equals(-3))
			disconnect();

		return h;
	}

	public static HashMap formatCard() {
		HashMap h = api.formatCard();
		Object error = h.get("error");

		// After a successful format, the cached storage contents are dropped.
		if (error.equals(0))
			CameraSettings.storageCache = null;

		// The free space is re-read only when it is cached, and its code replaces error for the
		// disconnect check.
		if (error.equals(0) && CameraSettings.cameraFree != null)
			error = fetchSetting("camera_free").get("error");

		if (error.equals(-4) || error.equals(-3))
			disconnect();

		return h;
	}
}
