/*
 * Answers yes/no questions about the camera's state by reading the shared static fields of
 * CameraSettings, the download count, the Wi-Fi helper and a local ready flag. Each check that
 * takes showToast can post a matching toast Runnable to the main thread in the case that blocks
 * the caller, so an action can be gated with one call. isNothingRunning chains the free,
 * recording, video-timelapse and capture checks. init must run before any check that uses the
 * Wi-Fi helper or posts a toast, because those fields are assigned only there.
 */
package com.zenlavik.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenlavik.LiveFragment;
import com.zenlavik.util.WifiHelper;
import com.zenlavik.widget.DownloadListDialog;

public class CameraStatus {
    static Context context;
    private static Handler handler;
    private static WifiHelper prefs;
    /**
     * ready starts true and init resets it to true. setReady is its only other writer, and
     * isCameraFree reports busy while it is false.
     */
    private static boolean ready = true;

    public static void init(Context context) {
        CameraStatus.context = context;
        prefs = WifiHelper.getInstance(context);
        ready = true;
        // new Handler() binds to the looper of the thread that calls init, so post reaches the
        // main thread only if init runs there.
        handler = new Handler();
    }

    // Runs the task on the main thread.
    private static void post(Runnable runnable) {
        // Off the main thread the task is queued on handler. On the main thread it runs at once,
        // so the toast is shown before the check returns.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            handler.post(runnable);
        } else
            runnable.run();
    }

    public static boolean isLive() {
        // A null videoTimelapse counts as not live.
        if (CameraSettings.videoTimelapse == null || CameraSettings.videoTimelapse.equals("off"))
            return false;
        // Any non-null value other than "off" counts as live, not only "on".
        return true;
    }

    public static boolean isIdle(boolean showToast) {
        // Any pending download makes the camera not idle. With showToast, the user also gets the
        // download list opened.
        if (DownloadListDialog.getDownloadCount() == 0)
            return true;
        else {
            if (showToast)
                post(new ShowDownloadingToast());
            return false;
        }
    }

    public static boolean isReady(boolean showToast, boolean checkWifi) {
        // Passes when the controller is ready and the Wi-Fi part holds: checkWifi is false, or the
        // helper reports a connection, or the device is on CameraSettings.wifiSsid. With a null
        // wifiSsid, only prefs.isConnected() can satisfy the Wi-Fi part.
        if (CameraController.isReady() && (!checkWifi || (prefs.isConnected() || (CameraSettings.wifiSsid != null && prefs.isConnectedTo(CameraSettings.wifiSsid)))))
            return true;
        else {
            if (showToast)
                post(new ShowNoConnectToast());
            return false;
        }
    }

    public static boolean isHighSpeed() {
        boolean highSpeed = true;
        try {
            // The second space-separated token of videoResolution, with "P" removed, is compared to 120.
            // For example "1080 120P" gives 120, which is high speed while recording. On a parse
            // error this falls back to isRecording.
            String[] array = new String[0];
            // A null resolution leaves the array empty, so the length check fails and the method
            // returns false without parsing.
            if (CameraSettings.videoResolution != null)
                array = CameraSettings.videoResolution.split(" ");
            if (isRecording(false) && array.length > 1
                && Float.parseFloat(array[1].replace("P", "")) >= 120)
                return highSpeed;
            highSpeed = false;
        } catch (Exception e) {
            e.printStackTrace();
            highSpeed = isRecording(false);
        }
        return highSpeed;
    }

    public static boolean isAvailable(boolean showToast) {
        return isReady(showToast, true);
    }

    public static boolean isCameraFree(boolean showToast, boolean checkLiveBusy) {
        // checkLiveBusy adds LiveFragment.isBusy to the ready-flag check; isFreeForCapture always
        // passes true.
        if (!ready || (checkLiveBusy && LiveFragment.isBusy())) {
            if (showToast)
                post(new ShowBusyToast());
            return false;
        }
        return true;
    }

    public static boolean isPreviewing() {
        // Any photoTimelapse value other than null or "off" counts as previewing.
        if (CameraSettings.photoTimelapse == null || CameraSettings.photoTimelapse.equals("off"))
            return false;
        return true;
    }

    public static void setReady(boolean isReady) {
        ready = isReady;
    }

    public static boolean isBurstMode() {
        // A running photo timelapse rules out burst mode even when captureMode is "continue" or
        // "burst1".
        if (isPreviewing())
            return false;
        if (CameraSettings.captureMode != null
            && (CameraSettings.captureMode.equals("continue") || CameraSettings.captureMode.equals("burst1")))
            return true;
        return false;
    }

    public static boolean isFreeForCapture(boolean showToast) {
        return isCameraFree(showToast, true);
    }

    public static boolean isAmbarella() {
        // The brand comparison ignores case, and a null brand gives false.
        if (CameraSettings.brand == null || !CameraSettings.brand.toLowerCase().equals("ambarella"))
            return false;
        return true;
    }

    public static boolean isRecording(boolean showToast) {
        // A "record" status is split by isLive. With timelapse off or unset it counts as recording
        // here; with timelapse on it counts for isVideoRecording instead. So at most one of the
        // two returns true.
        if (CameraSettings.status != null && CameraSettings.status.equals("record") && !isLive()) {
            if (showToast)
                post(new ShowStopRecordingToast());
            return true;
        } else
            return false;
    }

    public static boolean isNovatek() {
        if (CameraSettings.brand == null || !CameraSettings.brand.toLowerCase().equals("novatek"))
            return false;
        return true;
    }

    public static boolean isVideoRecording(boolean showToast) {
        if (CameraSettings.status != null
            && CameraSettings.status.equals("record")
            && isLive()) {
            if (showToast)
                post(new ShowStopVideoTimelapseToast());
            return true;
        } else
            return false;
    }

    public static boolean isCaptureMode(boolean showToast) {
        if (CameraSettings.status != null && CameraSettings.status.equals("capture")) {
            if (showToast)
                post(new ShowStopPhotoTimelapseToast());
            return true;
        } else
            return false;
    }

    public static boolean isNothingRunning(boolean showToast) {
        // The && chain stops at the first blocking check, so at most one toast is posted. For
        // example, a busy camera shows only the busy toast, and the recording checks are never
        // evaluated.
        return isFreeForCapture(showToast)
            && !isRecording(showToast) && !isVideoRecording(showToast)
            && !isCaptureMode(showToast);
    }
}
