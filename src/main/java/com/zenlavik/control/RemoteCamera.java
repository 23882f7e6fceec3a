/*
 * Holds one process-wide facade over two camera transports, CameraControl and CameraControl2, and
 * picks between them with connectionMode. connect closes any previous session, passes an app gate
 * and a ConnectionGuard check, then tries the first transport and falls back to the second, saving
 * the answering camera's details to default SharedPreferences. disconnect closes the session
 * through the selected transport and clears the mode. Command methods switch on connectionMode,
 * clear idle while they run and set it again on return, and postResult and the transfer callbacks
 * hand their data to handler as notifier Runnables built with this instance.
 */
package com.zenlavik.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.zenlavik.util.Logger;
import com.zenlavik.util.WifiHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Single entry point for one camera. Each call goes to the Amba1 or the Amba2 protocol chosen by
 * connect. Without a selected transport, calls return error -3.
 */
public class RemoteCamera {
	
	/**
	 * Created once under the class lock in getInstance; the context and appKey of later calls are
	 * ignored.
	 */
	private static RemoteCamera instance = null;
	Context context;
	String appKey;
	/**
	 * Holds one of the MODE_ constants; connect selects it, disconnect resets it to MODE_NONE, and
	 * every command method switches on it.
	 */
	private int connectionMode = MODE_NONE;
	private CameraControl amba1Camera;
	private CameraControl2 amba2Camera;
	/**
	 * Cleared on entry to each command method and set again before it returns; connect also sets
	 * it true on each of its return paths.
	 */
	private boolean idle = true;
	private ConnectionGuard connectionGuard;
	private WifiHelper cameraStore;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that first
	 * called getInstance, and the notifier Runnables run there.
	 */
	private Handler handler;
	/**
	 * Set by connect before its disconnect call, and read by disconnect and saveDeviceInfo.
	 */
	protected String cameraId;
	/**
	 * Plain ArrayList changed by addListener and removeListener without any locking.
	 */
	ArrayList<CameraEventListener> listeners;

	/**
	 * Values of connectionMode; MODE_NONE means no transport answered or disconnect ran.
	 */
	private final static int MODE_NONE = 0;
	private final static int MODE_AMBA1 = 1;
	private final static int MODE_AMBA2 = 2;
	
	private RemoteCamera(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
		// Both transports are built up front with this instance as their owner, so connect can try
		// either without creating them.
		this.amba1Camera = new CameraControl(context, this);
		this.amba2Camera = new CameraControl2(context, this);
		this.connectionGuard = ConnectionGuard.getInstance();
		this.cameraStore = WifiHelper.getInstance(context);
		this.handler = new Handler();
		listeners = new ArrayList();
	}
	
	public static RemoteCamera getInstance(Context context, String appKey) {
		synchronized(RemoteCamera.class) {
			if (instance == null) {
				// Keeps the application context, so an Activity passed here is not retained by the
				// singleton.
				instance = new RemoteCamera(context.getApplicationContext(), appKey);
			}
		}
		return instance;
	}
	
	/**
	 * Builds a one-entry map whose "error" value is the code; in this class -3 means no transport
	 * is selected, and -2 means none answered or the call has no Amba1 form.
	 */
	private HashMap errorResult(Object error) {
		HashMap map = new HashMap();
		map.put("error", error);
		return map;
	}
	
	private void saveDeviceInfo(HashMap result) {
		try {
			JSONObject info = new JSONObject();
			// Copies every entry of the connect result into JSON, then drops "error" so deviceInfo
			// holds only the camera's details.
			for (String key : (Set<String>) result.keySet()) {
				info.put(key, result.get(key));
			}
			info.remove("error");
			
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			
			if (cameraId != null) {
				// cameraMac is written only when cameraId is set and the store knows its MAC;
				// otherwise the earlier value stays.
				String mac = (String) cameraStore.getCameraMacs().get(cameraId);
				if (mac != null) {
					editor.putString("cameraMac", mac);
				}
			}
			
			// optString falls back to null for a missing key, and putString with null removes that
			// preference.
			editor.putString("deviceBrand", info.optString("brand", null));
			editor.putString("deviceModel", info.optString("model", null));
			// connect calls this after setting connectionMode, so an answer that is neither 0 nor
			// -2 leaves MODE_NONE and removes deviceChip.
			editor.putString("deviceChip", (connectionMode == MODE_AMBA1 || connectionMode == MODE_AMBA2) ? "ambarella" : null);
			editor.putString("deviceFwVer", info.optString("fw_ver", null));
			editor.putString("deviceInfo", info.toString());
			
			// commit writes synchronously; a JSONException or any other failure is caught and
			// printed, so connect still returns its result.
			editor.commit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gives a stable id per camera: for cameraId "cam1" the key is "identity_cam1" and the value
	 * is the name-based UUID of its bytes; with null, a random UUID is stored under "identity"
	 * once and reused.
	 */
	final String getIdentity(String cameraId) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String key = cameraId == null ? "identity" : "identity_" + cameraId;
		String result = prefs.getString(key, null);
		if (result == null) {
			result = cameraId == null ? UUID.randomUUID().toString() : UUID.nameUUIDFromBytes(cameraId.getBytes()).toString();
			prefs.edit().putString(key, result).commit();
		}
		
		return result;
    }
	
	private void startPolling() {
		// Each call starts a new thread running CameraRegistrar; no reference is kept, so nothing
		// here stops it.
		Thread thread = new Thread(new CameraRegistrar(this));
		thread.start();
	}
	
	public HashMap disconnect() {
		idle = false;
		
		// Passed to the transport's disconnect; true when the store reports a connection or has a
		// saved network for cameraId.
		boolean connected = cameraStore.isConnected() || cameraStore.hasSavedNetwork(cameraId);
		HashMap result = null;
		switch (connectionMode) {
		case MODE_AMBA1:
			result = amba1Camera.disconnect(connected);
			// The guard is stopped only when a transport was selected.
			connectionGuard.stop();
			break;
			
		case MODE_AMBA2:
			result = amba2Camera.disconnect(connected);
			connectionGuard.stop();
			break;
			
		default:
			result = errorResult(Integer.valueOf(-3));
		}
		
		// The mode is cleared whatever the transport reported, so later commands return -3 until
		// connect succeeds.
		connectionMode = MODE_NONE;
		
		idle = true;
		return result;
	}
	
	public HashMap sendJson(String param) {
		idle = false;
		
		HashMap result = null;
		switch (connectionMode) {
		case MODE_AMBA1:
			// Passes the raw string through and returns the selected transport's map as it is.
			result = amba1Camera.sendJson(param);
			break;
			
		case MODE_AMBA2:
			result = amba2Camera.sendJson(param);
			break;
			
		default:
			result = errorResult(Integer.valueOf(-3));
		}
		
		idle = true;
		return result;
	}
	
	public HashMap setValue(String param, String value) {
		idle = false;
		
		HashMap result = null;
		switch (connectionMode) {
		case MODE_AMBA1:
			// Amba1 names this setParam and Amba2 setProperty; unlike applySetting, no confirm
			// flag is passed.
			result = amba1Camera.setParam(param, value);
			break;
			
		case MODE_AMBA2:
			result = amba2Camera.setProperty(param, value);
			break;
			
		default:
			result = errorResult(Integer.valueOf(-3));
		}
		
		idle = true;
		return result;
	}
	
	public HashMap applySetting(String param, String value, boolean confirm) {
		idle = false;
		
		HashMap result = null;
		switch (connectionMode) {
		case MODE_AMBA1:
			// confirm goes to setParamChecked for Amba1 and to the three-argument setProperty for
			// Amba2.
			result = amba1Camera.setParamChecked(param, value, confirm);
			break;
			
		case MODE_AMBA2:
			result = amba2Camera.setProperty(param, value, confirm);
			break;
				
		default:
			result = errorResult(Integer.valueOf(-3));
		}
		
		idle = true;
		return result;
	}
	
	public HashMap connect(String cameraId, boolean override) {
		// Set first so disconnect checks this camera, and the old connection is closed before the
		// new attempt.
		this.cameraId = cameraId;
		this.disconnect();
		// Set after disconnect, because disconnect sets idle back to true on return.
		idle = false;
		
		HashMap result = null;
		
		// Goes straight to the -2 path when appKey is null or the stored int "setting_type" equals
		// 723483; a missing setting reads as 501395 and passes.
		if (this.appKey != null && PreferenceManager.getDefaultSharedPreferences(this.context).getInt("setting_type", 501395) != 723483) {
			// A false check skips both transports and also ends on the -2 path.
			if ((connectionGuard.check(cameraId, 7878, 10000))) {
				// Try the Amba1 protocol first, then fall back to Amba2
				result = amba1Camera.connect(override);
				// Only -2 moves on to Amba2. Any other Amba1 answer is final: 0 selects
				// MODE_AMBA1, and other codes leave MODE_NONE.
				if (!result.get("error").equals(-2)) {
					connectionMode = result.get("error").equals(Integer.valueOf(0)) ? MODE_AMBA1 : MODE_NONE;
					// Saved for every final answer, after connectionMode is set, so deviceChip
					// matches the outcome.
					saveDeviceInfo(result);
					idle = true;
					// Polling starts on this path only when the store asks for it.
					if (cameraStore.needsPolling()) {
						startPolling();
					}
					return result;
				}
				
				// Reached only after an Amba1 -2; the same rule applies, with 0 selecting
				// MODE_AMBA2.
				result = amba2Camera.connect(override);
				if (!result.get("error").equals(-2)) {
					connectionMode = result.get("error").equals(Integer.valueOf(0)) ? MODE_AMBA2 : MODE_NONE;
					saveDeviceInfo(result);
					idle = true;
					if (cameraStore.needsPolling()) {
						startPolling();
					}
					return result;
				}
			}
		}
		else {
			Logger.log("RemoteCamera", "app fail");
		}
		
		// Reached when the gate or the check fails or both transports answer -2; unlike the
		// success paths, polling starts unconditionally and the mode stays MODE_NONE from
		// disconnect.
		this.startPolling();
		
		idle = true;
		// The transport's own map is replaced by a fresh -2 map.
		result = errorResult(Integer.valueOf(-2));
		
		return result;
	}
	
	public void addListener(CameraEventListener listener) {
		// ArrayList allows duplicates; removeListener drops only the first match.
		listeners.add(listener);
	}
	
	protected void postTransferResult(String tag, File file, String remotePath, long sizeNow, long sizeAll, int duration, String resolution, String date, String permission, String status) {
		// Runs the notifier on handler's thread; the call passes remotePath before file, the
		// reverse of this method's order.
		handler.post(new StatusNotifier(this, tag, remotePath, file, sizeNow, sizeAll, duration, resolution, date, permission, status));
	}
	
	protected void postTransferResultFlagged(String tag, File file, String remotePath, long sizeNow, long sizeAll, int duration, String resolution, String date, String permission, boolean isIdr, String status) {
		// Same as postTransferResult, with the isIdr flag passed on to IdrStatusNotifier.
		handler.post(new IdrStatusNotifier(this, tag, remotePath, file, sizeNow, sizeAll, duration, resolution, date, permission, isIdr, status));
	}
	
	/**
	 * Only Amba2 mode queues the transfer; in other modes the call does nothing and reports
	 * nothing.
	 */
	public void queueThumbnailTransfer(String name, File file, String remotePath, boolean forceNext, int priority) {
		idle = false;
		
		switch (connectionMode) {
		case MODE_AMBA2:
			amba2Camera.queueThumbnailTransfer(name, file, remotePath, forceNext, priority);
			break;
			
		default:
		}
		
		idle = true;
	}
	
	/**
	 * Amba2 only, like queueThumbnailTransfer; resume is passed through, and other modes ignore
	 * the call.
	 */
	public void queueFileTransfer(String name, File file, String remotePath, boolean forceNext, int priority, boolean resume) {
		idle = false;
		
		switch (connectionMode) {
		case MODE_AMBA2:
			amba2Camera.queueFileTransfer(name, file, remotePath, forceNext, priority, resume);
			break;
			
		default:
		}
		
		idle = true;
	}
	
	protected void postResult(HashMap result) {
		// Hands the result map to ProgressNotifier on handler's thread instead of the caller's.
		handler.post(new ProgressNotifier(this, result));
	}
	
	public HashMap getStreamUrl() {
		idle = false;
		
		HashMap result = null;
		switch (connectionMode) {
		case MODE_AMBA1:
			// Amba1 supplies it through getRtspUrl.
			result = amba1Camera.getRtspUrl();
			break;
			
		case MODE_AMBA2:
			result = amba2Camera.getStreamUrl();
			break;
			
		default:
			result = errorResult(Integer.valueOf(-3));
		}
		
		idle = true;
		return result;
	}
	
	public HashMap listFiles(String path) {
		idle = false;
		
		HashMap result = null;
		switch (connectionMode) {
		case MODE_AMBA1:
			// The Amba1 protocol has no such call, so it reports -2, the code connect uses when
			// no transport answered.
			result = errorResult(Integer.valueOf(-2));
			break;
			
		case MODE_AMBA2:
			result = amba2Camera.listFiles(path);
			break;
			
		default:
			result = errorResult(Integer.valueOf(-3));
		}
		
		idle = true;
		return result;
	}
	
	public void removeListener(CameraEventListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Amba2 only; ignored in other modes.
	 */
	public void cancelFileTransfer(String remotePath, boolean deleteFile) {
		idle = false;
		
		switch (connectionMode) {
		case MODE_AMBA2:
			amba2Camera.cancelFileTransfer(remotePath, deleteFile);
			break;
		default:
		}

		idle = true;
	}
	
	public HashMap startRecording() {
		idle = false;
		
		HashMap result = null;
		switch (connectionMode) {
		case MODE_AMBA1:
			result = amba1Camera.startRecording();
			break;
			
		case MODE_AMBA2:
			result = amba2Camera.startRecording();
			break;
			
		default:
			result = errorResult(Integer.valueOf(-3));
		}
		
		idle = true;
		return result;
	}
	
	public HashMap getParameter(String type) {
		idle = false;

		HashMap result = null;
		switch (connectionMode) {
		case MODE_AMBA1:
			// Amba1 reads through getParam, Amba2 through getProperty.
			result = amba1Camera.getParam(type);
			break;
			
		case MODE_AMBA2:
			result = amba2Camera.getProperty(type);
			break;
			
		default:
			result = errorResult(Integer.valueOf(-3));
		}
		
		idle = true;
		return result;
	}
	
	public HashMap stopRecording() {
		idle = false;
		
		HashMap result = null;
		switch (connectionMode) {
		case MODE_AMBA1:
			result = amba1Camera.stopRecording();
			break;
			
		case MODE_AMBA2:
			result = amba2Camera.stopRecording();
			break;
			
		default:
			result = errorResult(Integer.valueOf(-3));
		}
		
		idle = true;
		return result;
	}
	
	public HashMap getDetail(String type) {
		idle = false;

		HashMap result = null;
		switch (connectionMode) {
		case MODE_AMBA1:
			// Amba1 answers through getOptions and Amba2 through getSettingInfo.
			result = amba1Camera.getOptions(type);
			break;
			
		case MODE_AMBA2:
			result = amba2Camera.getSettingInfo(type);
			break;

		default:
			result = errorResult(Integer.valueOf(-3));
		}
		
		idle = true;
		return result;
	}
	
	public HashMap getRecordTime() {
		idle = false;
		
		HashMap result = null;
		switch (connectionMode) {
		case MODE_AMBA1:
			// As in listFiles, Amba1 has no record-time call and reports -2.
			result = errorResult(Integer.valueOf(-2));
			break;
			
		case MODE_AMBA2:
			result = amba2Camera.getRecordTime();
			break;
			
		default:
			result = errorResult(Integer.valueOf(-3));
		}
		
		idle = true;
		return result;
	}
	
	public HashMap deleteFile(String remotePath) {
		idle = false;
		
		HashMap result = null;
		switch (connectionMode) {
		case MODE_AMBA1:
			// Deleting is Amba2 only; Amba1 reports -2.
			result = errorResult(Integer.valueOf(-2));
			break;
			
		case MODE_AMBA2:
			result = amba2Camera.deleteFile(remotePath);
			break;
			
		default:
			result = errorResult(Integer.valueOf(-3));
		}
		
		idle = true;
		return result;
	}
	
	/**
	 * Returns path unchanged in every mode; the switch has no cases.
	 */
	public String getFileUrl(String path) {
		idle = false;
		String result = path;
		
		switch (connectionMode) {
		default:
		}
		
		idle = true;
		return result;
	}
	
	public HashMap takePhoto() {
		idle = false;
		
		HashMap result = null;
		switch (connectionMode) {
		case MODE_AMBA1:
			result = amba1Camera.takePhoto();
			break;
			
		case MODE_AMBA2:
			result = amba2Camera.takePhoto();
			break;
			
		default:
			result = errorResult(Integer.valueOf(-3));
		}
		
		idle = true;
		return result;
	}
	
	public HashMap stopContinuousCapture() {
		idle = false;
		
		HashMap result = null;
		switch (connectionMode) {
		case MODE_AMBA1:
			// Amba1 has no stop for continuous capture, so it reports -2.
			result = errorResult(Integer.valueOf(-2));
			break;
			
		case MODE_AMBA2:
			result = amba2Camera.stopContinuousCapture();
			break;
			
		default:
			result = errorResult(Integer.valueOf(-3));
		}
		
		idle = true;
		return result;
	}
	
	/**
	 * Amba2 only; other modes do nothing and report nothing.
	 */
	public void cancelThumbnailTransfers(String remotePath) {
		idle = false;
		
		switch (connectionMode) {
		case MODE_AMBA2:
			amba2Camera.cancelThumbnailTransfers(remotePath);
			break;
		default:
		}

		idle = true;
	}
	
	public HashMap formatCard() {
		idle = false;
		
		HashMap result = null;
		switch (connectionMode) {
		case MODE_AMBA1:
			result = amba1Camera.formatCard();
			break;
			
		case MODE_AMBA2:
			result = amba2Camera.formatCard();
			break;
			
		default:
			result = errorResult(Integer.valueOf(-3));
		}
		
		idle = true;
		return result;
	}
	
	/**
	 * Sends an ack only in Amba2 mode; otherwise the call does nothing.
	 */
	public void sendAck() {
		idle = false;

		switch (connectionMode) {
		case MODE_AMBA2:
			amba2Camera.sendAck();
			break;
		default:
		}
		
		idle = true;
	}
	
	public HashMap getState() {
		idle = false;

		HashMap result = null;
		switch (connectionMode) {
		case MODE_AMBA1:
			// Amba1 state comes from loadConfig.
			result = amba1Camera.loadConfig();
			break;
			
		case MODE_AMBA2:
			result = amba2Camera.getState();
			break;
			
		default:
			result = errorResult(Integer.valueOf(-3));
		}
		
		idle = true;
		return result;
	}
}
