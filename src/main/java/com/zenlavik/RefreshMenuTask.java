/*
 * Rebuilds the side menu's data each time it runs. It clears the fragment's parallel groupItems
 * and childItems lists, then refills them from saved preferences, hotspot or Wi-Fi state and the
 * static CameraSettings fields, and finally tells menuAdapter to redraw. Every group row added is
 * paired with one child list added, so the children of group i sit at childItems index i. The
 * camera switch list and app settings groups are added on every run. The folder, download and
 * camera groups depend on rootPath, on the storage path and on whether a camera is available. The
 * task reads and mutates the fragment's fields directly, and it does nothing unless the fragment
 * is added.
 */
package com.zenlavik;

import android.net.wifi.ScanResult;

import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;
import com.zenlavik.widget.DownloadListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps no state of its own besides the fragment. Each run starts from cleared lists, so repeated
 * runs replace the menu rather than appending to it.
 */
class RefreshMenuTask implements Runnable {
    /**
     * The fragment whose groupItems, childItems, wifiManager, activity and menuAdapter this task
     * reads and mutates in place.
     */
    final SideMenuFragment fragment;

    RefreshMenuTask(SideMenuFragment sideMenuFragment) {
        this.fragment = sideMenuFragment;
    }

    @Override
    public void run() {
        // Every label is read through fragment.activity.getString, so the rebuild only happens
        // while the fragment is added. Otherwise the lists and the adapter keep whatever the
        // previous run left.
        if (this.fragment.isAdded()) {
            // Both lists are cleared together so that the pairing of group index and child index
            // restarts from zero.
            this.fragment.groupItems.clear();
            this.fragment.childItems.clear();
            // Child rows of the camera switch group. They are attached to childItems only after
            // the whole list, including the Wi-Fi settings row, has been built.
            ArrayList ssidItems = new ArrayList();
            this.fragment.groupItems.add(new MenuItem(0, true, true).labels(this.fragment.activity.getString(R.string.title_camera_switch_list), null, null).icons(R.drawable.menu_switch, R.drawable.menu_switch));
            // The empty check below matters because splitting an empty string yields one empty
            // element, which would become a blank camera row. A stored value such as "A  B" gives
            // the array {"A", "B"}.
            String savedSsidList = MyApplication.getPreferences().getString("SSIDs", "");
            // Saved SSIDs are separated by two spaces
            String[] savedSsids = savedSsidList.equals("") ? new String[0] : savedSsidList.split("  ");
            // SSIDs reachable right now. Neither branch fills it when hotspot and Wi-Fi are both
            // off, so every saved SSID is then labelled as not found.
            ArrayList availableSsids = new ArrayList();
            // Stays empty unless a connected camera is identified below. The connected label
            // additionally requires CameraStatus.isAvailable, so a matching SSID alone does not
            // mark a row connected.
            String connectedSsid = "";
            // Hotspot state is tested before Wi-Fi, so while the hotspot is on, scan results and
            // the Wi-Fi connection are not consulted at all.
            if (this.fragment.wifiManager.isHotspotEnabled()) {
                // Each map value is used as a preferences key, and the string stored under it is
                // taken as that entry's SSID. Entries with nothing stored are skipped entirely.
                HashMap clients = this.fragment.wifiManager.getCameraMacs();
                for (Object key : clients.keySet()) {
                    String ssid = MyApplication.getPreferences().getString((String) clients.get(key), null);
                    if (ssid != null) {
                        availableSsids.add(ssid);
                        // ip is null-checked first. The entry whose key equals CameraSettings.ip
                        // supplies the connected SSID.
                        if (CameraSettings.ip != null && CameraSettings.ip.equals(key)) {
                            connectedSsid = ssid;
                        }
                    }
                }
            } else if (this.fragment.wifiManager.isWifiEnabled()) {
                // The connected SSID is taken from the Wi-Fi connection only when one exists;
                // otherwise it stays empty.
                if (this.fragment.wifiManager.isConnected()) {
                    connectedSsid = this.fragment.wifiManager.getConnectedSsid();
                }
                // getScanResults may return null, which is treated like an empty scan.
                List scanResults = this.fragment.wifiManager.getScanResults();
                if (scanResults != null) {
                    for (ScanResult result : (List<ScanResult>) scanResults) {
                        String ssid = result.SSID;
                        if (ssid != null) {
                            // Double-quote characters are removed so that a name wrapped in quotes
                            // can still match the plain text stored in the saved SSID list.
                            availableSsids.add(ssid.replace("\"", ""));
                        }
                    }
                }
            }
            // This one availability flag gates several things: the connected label, the a5s checks
            // on folder and settings rows, and the two camera groups added at the end.
            boolean connected = CameraStatus.isAvailable(false);
            // Connected and switchable cameras are listed before the ones not found
            int insertIndex = 0;
            int length = savedSsids.length;
            // Saved order is kept within each category. Example: saved {A, B, C}, B connected and
            // C in availableSsids. A is appended, giving [A]. B goes to index 0, giving [B, A]
            // with insertIndex 1. C goes to index 1, giving [B, C, A].
            for (int index = 0; index < length; index++) {
                String ssid = savedSsids[index];
                // The connected row always goes to index 0, even after switchable rows have
                // already been placed. insertIndex still grows, so later switchable rows land
                // after it and before every not-found row. Example: saved {S, X} with S switchable
                // and X connected gives [S] and then [X, S].
                if (connected && ssid.equals(connectedSsid)) {
                    ssidItems.add(0, new MenuItem(0, false, false).labels(ssid, this.fragment.activity.getString(R.string.item_connected), null));
                    insertIndex++;
                } else if (availableSsids.contains(ssid)) {
                    // Switchable rows are inserted at the boundary, which places them after
                    // earlier connected or switchable rows and before earlier not-found rows.
                    ssidItems.add(insertIndex, new MenuItem(0, false, false).labels(ssid, this.fragment.activity.getString(R.string.item_switchable), null));
                    insertIndex++;
                } else {
                    // Not-found rows are appended, so they always stay below every row inserted at
                    // insertIndex.
                    ssidItems.add(new MenuItem(0, false, false).labels(ssid, this.fragment.activity.getString(R.string.item_not_found), null));
                }
            }
            // The Wi-Fi settings row, id 1, is appended last, after all not-found rows. It is
            // present even when no SSIDs are saved.
            ssidItems.add(new MenuItem(1, false, false).labels(this.fragment.activity.getString(R.string.title_wifi_settings), null, null));
            // Paired with the camera switch group added first, which keeps that group at index 0.
            this.fragment.childItems.add(ssidItems);
            // The camera folder and download list groups both depend on rootPath. Each one
            // adds its own empty child list to keep the indices aligned.
            if (CameraSettings.rootPath != null) {
                // Camera folder group, id 1. It has no children, so it gets an empty list.
                this.fragment.groupItems.add(new MenuItem(1, true, false).labels(this.fragment.activity.getString(R.string.title_camera_folder), null, null).icons(R.drawable.menu_folder, R.drawable.menu_folder));
                this.fragment.childItems.add(new ArrayList());
            }
            // The phone folder shows when the storage path exists, unless a camera is available
            // and its model equals a5s ignoring case. CameraSettings.model is only read when the
            // camera is available, and it must then be non-null or toLowerCase throws.
            if (new File(MyApplication.getStoragePath()).exists() && (!connected || !CameraSettings.model.toLowerCase().equals("a5s"))) {
                this.fragment.groupItems.add(new MenuItem(2, true, false).labels(this.fragment.activity.getString(R.string.title_phone_folder), null, null).icons(R.drawable.menu_folder, R.drawable.menu_folder));
                this.fragment.childItems.add(new ArrayList());
            }
            if (CameraSettings.rootPath != null) {
                // The label is the title followed by the current download count in parentheses; a
                // count of 3 gives "<title> (3)".
                this.fragment.groupItems.add(new MenuItem(3, true, false).labels(this.fragment.activity.getString(R.string.title_download_list) + " (" + DownloadListDialog.getDownloadCount() + ")", null, null).icons(R.drawable.menu_download, R.drawable.menu_download));
                this.fragment.childItems.add(new ArrayList());
            }
            // The app settings group is added before its children are built. Nothing else touches
            // either list until its child list is added, so the pairing holds.
            this.fragment.groupItems.add(new MenuItem(4, true, true).labels(this.fragment.activity.getString(R.string.title_app_settings), null, null).icons(R.drawable.menu_settings, R.drawable.menu_settings));
            ArrayList appSettingsItems = new ArrayList();
            // The same a5s rule as the phone folder applies, but this condition also passes when
            // only rootPath is set and the storage path does not exist.
            if ((new File(MyApplication.getStoragePath()).exists() || CameraSettings.rootPath != null) && (!connected || !CameraSettings.model.toLowerCase().equals("a5s"))) {
                // sortType 0, which is also the default, shows the new-to-old label. Any other
                // stored value shows old-to-new.
                if (MyApplication.getPreferences().getInt("sortType", 0) == 0) {
                    appSettingsItems.add(new MenuItem(2, false, false).labels(this.fragment.activity.getString(R.string.title_file_sort), this.fragment.activity.getString(R.string.item_new_old), null));
                } else {
                    appSettingsItems.add(new MenuItem(2, false, false).labels(this.fragment.activity.getString(R.string.title_file_sort), this.fragment.activity.getString(R.string.item_old_new), null));
                }
            }
            // The storage choice row appears only when dcimPath is known.
            if (MyApplication.dcimPath != null) {
                // storageType 0, the default, shows internal storage; any other value shows
                // external storage.
                if (MyApplication.getPreferences().getInt("storageType", 0) == 0) {
                    appSettingsItems.add(new MenuItem(47, false, false).labels(this.fragment.activity.getString(R.string.title_storage), this.fragment.activity.getString(R.string.item_internal_storage), null));
                } else {
                    appSettingsItems.add(new MenuItem(47, false, false).labels(this.fragment.activity.getString(R.string.title_storage), this.fragment.activity.getString(R.string.item_external_storage), null));
                }
            }
            // The cache row uses exactly the same condition as the file sort row, so those two
            // rows appear or disappear together.
            if ((new File(MyApplication.getStoragePath()).exists() || CameraSettings.rootPath != null) && (!connected || !CameraSettings.model.toLowerCase().equals("a5s"))) {
                File file = new File(MyApplication.getCachePath());
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(this.fragment.activity.getString(R.string.item_used));
                stringBuilder.append(" ");
                // calculateSize is divided by 1048576 (1024 × 1024) with long integer division,
                // which truncates. For example, 1,572,864 bytes shows as "1 MB", and anything
                // under 1048576 shows as "0 MB".
                stringBuilder.append(this.fragment.calculateSize(file) / 1048576L);
                stringBuilder.append(" MB");
                appSettingsItems.add(new MenuItem(3, false, false).labels(this.fragment.activity.getString(R.string.title_clear_cache), stringBuilder.toString(), null));
            }
            // If looking up the package info throws, the catch swallows it and the version row is
            // simply left out. The rows after it are still added.
            try {
                appSettingsItems.add(new MenuItem(5, false, false).labels(this.fragment.activity.getString(R.string.title_app_version), this.fragment.activity.getPackageManager().getPackageInfo(this.fragment.activity.getPackageName(), 0).versionName, null));
            } catch (Exception unused) {
            }
            // The product name row shows the app_name resource as its value.
            appSettingsItems.add(new MenuItem(4, false, false).labels(this.fragment.activity.getString(R.string.title_product_name), this.fragment.activity.getString(R.string.app_name), null));
            appSettingsItems.add(new MenuItem(6, false, false).labels(this.fragment.activity.getString(R.string.title_about), null, null));
            this.fragment.childItems.add(appSettingsItems);
            // Camera groups exist only while a camera is available. Two groups are added here,
            // camera settings (id 5) and disconnect (id 6), each with its own child list.
            if (connected) {
                this.fragment.groupItems.add(new MenuItem(5, true, true).labels(this.fragment.activity.getString(R.string.title_camera_settings), null, null).icons(R.drawable.menu_settings, R.drawable.menu_settings));
                // sectionStart is the index where the current section's first row will sit. A
                // section's header is inserted there only if rows were appended after it.
                int sectionStart = 0;
                boolean showVideo;
                // Without record modes, both video and photo rows show. With them, only the
                // current mode's rows show, and a null mode hides both. The audio, motion,
                // sensitivity and auto record rows also follow showVideo.
                if (CameraSettings.modeDetail != null) {
                    // The mode string is compared case-sensitively, so only exactly "video" counts
                    // as video mode.
                    showVideo = CameraSettings.mode != null && CameraSettings.mode.equals("video");
                } else {
                    showVideo = true;
                }
                boolean showPhoto;
                if (CameraSettings.modeDetail != null) {
                    showPhoto = CameraSettings.mode != null && CameraSettings.mode.equals("photo");
                } else {
                    showPhoto = true;
                }
                // One flat list holds every camera section. Header rows use id -1, a null title
                // and the section name as their second label.
                ArrayList cameraItems = new ArrayList();
                // The PIP style and live resolution rows follow showVideo. Outside video mode, the
                // streaming section therefore holds only the caching row.
                if (showVideo && CameraSettings.pipStyleDetail != null) {
                    cameraItems.add(new MenuItem(24, false, false).labels(this.fragment.activity.getString(R.string.title_camera_pip_style), this.fragment.getDisplayValue(CameraSettings.pipStyle), null));
                }
                if (showVideo && CameraSettings.liveResolutionDetail != null) {
                    cameraItems.add(new MenuItem(7, false, false).labels(this.fragment.activity.getString(R.string.title_camera_streaming_resolution), this.fragment.getDisplayValue(CameraSettings.liveResolution), null));
                }
                // Streaming caching comes from app preferences (default 500, shown as "500 ms"),
                // not from the camera. Because this row is unconditional, the streaming header is
                // always added.
                cameraItems.add(new MenuItem(8, false, false).labels(this.fragment.activity.getString(R.string.title_camera_streaming_caching), MyApplication.getPreferences().getInt("streaming_caching", 500) + " ms", null));
                // Each section gets its header inserted once it has items
                if (cameraItems.size() > 0) {
                    // The streaming header goes to index 0, ahead of the rows just added.
                    // sectionStart then points past that whole section. Example: pip, live and
                    // caching rows give [H, pip, live, caching] and sectionStart 4.
                    cameraItems.add(0, new MenuItem(-1, false, false).labels(null, this.fragment.activity.getString(R.string.title_camera_streaming), null));
                    sectionStart = cameraItems.size();
                }
                if (showVideo && CameraSettings.videoResolutionDetail != null) {
                    cameraItems.add(new MenuItem(9, false, false).labels(this.fragment.activity.getString(R.string.title_camera_video_resolution), this.fragment.getDisplayValue(CameraSettings.videoResolution), null));
                }
                if (showVideo && CameraSettings.videoQualityDetail != null) {
                    cameraItems.add(new MenuItem(10, false, false).labels(this.fragment.activity.getString(R.string.title_camera_video_quality), this.fragment.getDisplayValue(CameraSettings.videoQuality), null));
                }
                if (showVideo && CameraSettings.videoTimelapseDetail != null) {
                    cameraItems.add(new MenuItem(11, false, false).labels(this.fragment.activity.getString(R.string.title_camera_video_timelapse), this.fragment.getDisplayValue(CameraSettings.videoTimelapse), null));
                }
                if (showVideo && CameraSettings.videoStampDetail != null) {
                    cameraItems.add(new MenuItem(12, false, false).labels(this.fragment.activity.getString(R.string.title_camera_video_stamp), this.fragment.getDisplayValue(CameraSettings.videoStamp), null));
                }
                if (showVideo && CameraSettings.videoStampDateDetail != null) {
                    cameraItems.add(new MenuItem(13, false, false).labels(this.fragment.activity.getString(R.string.title_camera_video_stamp_date), this.fragment.getDisplayValue(CameraSettings.videoStampDate), null));
                }
                if (showVideo && CameraSettings.videoStampTimeDetail != null) {
                    cameraItems.add(new MenuItem(14, false, false).labels(this.fragment.activity.getString(R.string.title_camera_video_stamp_time), this.fragment.getDisplayValue(CameraSettings.videoStampTime), null));
                }
                if (showVideo && CameraSettings.videoStampDriverIdDetail != null) {
                    cameraItems.add(new MenuItem(15, false, false).labels(this.fragment.activity.getString(R.string.title_camera_video_stamp_driverid), this.fragment.getDisplayValue(CameraSettings.videoStampDriverId), null));
                }
                if (showVideo && CameraSettings.videoDatePrintDetail != null) {
                    cameraItems.add(new MenuItem(16, false, false).labels(this.fragment.activity.getString(R.string.title_camera_video_date_print), this.fragment.getDisplayValue(CameraSettings.videoDatePrint), null));
                }
                if (showVideo && CameraSettings.videoHdrDetail != null) {
                    cameraItems.add(new MenuItem(17, false, false).labels(this.fragment.activity.getString(R.string.title_camera_video_hdr), this.fragment.getDisplayValue(CameraSettings.videoHdr), null));
                }
                if (showVideo && CameraSettings.videoEvDetail != null) {
                    cameraItems.add(new MenuItem(18, false, false).labels(this.fragment.activity.getString(R.string.title_camera_video_ev), this.fragment.getDisplayValue(CameraSettings.videoEv), null));
                }
                if (showVideo && CameraSettings.videoCyclicDetail != null) {
                    // Both cyclic rows share the same title string, so when both detail fields are
                    // set the menu shows two rows with identical titles.
                    cameraItems.add(new MenuItem(22, false, false).labels(this.fragment.activity.getString(R.string.title_camera_video_cyclic), this.fragment.getDisplayValue(CameraSettings.videoCyclic), null));
                }
                if (showVideo && CameraSettings.videoCyclic1Detail != null) {
                    cameraItems.add(new MenuItem(23, false, false).labels(this.fragment.activity.getString(R.string.title_camera_video_cyclic), this.fragment.getDisplayValue(CameraSettings.videoCyclic1), null));
                }
                // Continuing the example: adding the resolution and quality rows makes the size 6,
                // which is greater than 4. The video header is then inserted at 4, giving [H, pip,
                // live, caching, Hv, res, qual] and sectionStart 7. If no video rows were added,
                // neither the header nor sectionStart changes.
                if (cameraItems.size() > sectionStart) {
                    cameraItems.add(sectionStart, new MenuItem(-1, false, false).labels(null, this.fragment.activity.getString(R.string.title_camera_video), null));
                    sectionStart = cameraItems.size();
                }
                if (showPhoto && CameraSettings.photoResolutionDetail != null) {
                    cameraItems.add(new MenuItem(25, false, false).labels(this.fragment.activity.getString(R.string.title_camera_photo_resolution), this.fragment.getDisplayValue(CameraSettings.photoResolution), null));
                }
                if (showPhoto && CameraSettings.photoQualityDetail != null) {
                    cameraItems.add(new MenuItem(26, false, false).labels(this.fragment.activity.getString(R.string.title_camera_photo_quality), this.fragment.getDisplayValue(CameraSettings.photoQuality), null));
                }
                // Photo timelapse also needs captureMode to be null or exactly "continue"; any
                // other capture mode hides the row.
                if (showPhoto && CameraSettings.photoTimelapseDetail != null && (CameraSettings.captureMode == null || CameraSettings.captureMode.equals("continue"))) {
                    cameraItems.add(new MenuItem(27, false, false).labels(this.fragment.activity.getString(R.string.title_camera_photo_timelapse), this.fragment.getDisplayValue(CameraSettings.photoTimelapse), null));
                }
                if (showPhoto && CameraSettings.photoStampDetail != null) {
                    cameraItems.add(new MenuItem(28, false, false).labels(this.fragment.activity.getString(R.string.title_camera_photo_stamp), this.fragment.getDisplayValue(CameraSettings.photoStamp), null));
                }
                if (showPhoto && CameraSettings.photoStampDateDetail != null) {
                    cameraItems.add(new MenuItem(29, false, false).labels(this.fragment.activity.getString(R.string.title_camera_photo_stamp_date), this.fragment.getDisplayValue(CameraSettings.photoStampDate), null));
                }
                if (showPhoto && CameraSettings.photoStampTimeDetail != null) {
                    cameraItems.add(new MenuItem(30, false, false).labels(this.fragment.activity.getString(R.string.title_camera_photo_stamp_time), this.fragment.getDisplayValue(CameraSettings.photoStampTime), null));
                }
                if (showPhoto && CameraSettings.photoStampDriverIdDetail != null) {
                    cameraItems.add(new MenuItem(31, false, false).labels(this.fragment.activity.getString(R.string.title_camera_photo_stamp_driverid), this.fragment.getDisplayValue(CameraSettings.photoStampDriverId), null));
                }
                if (showPhoto && CameraSettings.captureModeDetail != null) {
                    cameraItems.add(new MenuItem(32, false, false).labels(this.fragment.activity.getString(R.string.title_camera_capture_mode), this.fragment.getDisplayValue(CameraSettings.captureMode), null));
                }
                // The photo header is inserted before the first photo row, using the same size
                // check as the video section.
                if (cameraItems.size() > sectionStart) {
                    cameraItems.add(sectionStart, new MenuItem(-1, false, false).labels(null, this.fragment.activity.getString(R.string.title_camera_photo), null));
                    sectionStart = cameraItems.size();
                }
                if (showVideo && CameraSettings.videoAudioDetail != null) {
                    cameraItems.add(new MenuItem(19, false, false).labels(this.fragment.activity.getString(R.string.title_camera_video_audio), this.fragment.getDisplayValue(CameraSettings.videoAudio), null));
                }
                if (showVideo && CameraSettings.videoMotionDetDetail != null) {
                    cameraItems.add(new MenuItem(20, false, false).labels(this.fragment.activity.getString(R.string.title_camera_video_motion_det), this.fragment.getDisplayValue(CameraSettings.videoMotionDet), null));
                }
                if (showVideo && CameraSettings.sensorSensitivityDetail != null) {
                    cameraItems.add(new MenuItem(38, false, false).labels(this.fragment.activity.getString(R.string.title_camera_sensor_sensitivity), this.fragment.getDisplayValue(CameraSettings.sensorSensitivity), null));
                }
                if (showVideo && CameraSettings.autoRecordDetail != null) {
                    cameraItems.add(new MenuItem(21, false, false).labels(this.fragment.activity.getString(R.string.title_camera_auto_record), this.fragment.getDisplayValue(CameraSettings.autoRecord), null));
                }
                if (cameraItems.size() > sectionStart) {
                    cameraItems.add(sectionStart, new MenuItem(-1, false, false).labels(null, this.fragment.activity.getString(R.string.title_camera_others), null));
                    sectionStart = cameraItems.size();
                }
                // The GPS, GPS voice, FCWS and LDWS rows ignore showVideo and showPhoto. They
                // depend only on their detail fields.
                if (CameraSettings.gpsDetail != null) {
                    cameraItems.add(new MenuItem(33, false, false).labels(this.fragment.activity.getString(R.string.title_camera_gps), this.fragment.getDisplayValue(CameraSettings.gps), null));
                }
                if (CameraSettings.gpsVoiceDetail != null) {
                    cameraItems.add(new MenuItem(34, false, false).labels(this.fragment.activity.getString(R.string.title_camera_gps_voice), this.fragment.getDisplayValue(CameraSettings.gpsVoice), null));
                }
                if (CameraSettings.fcwsDetail != null) {
                    cameraItems.add(new MenuItem(35, false, false).labels(this.fragment.activity.getString(R.string.title_camera_fcws), this.fragment.getDisplayValue(CameraSettings.fcws), null));
                }
                if (CameraSettings.ldwsDetail != null) {
                    cameraItems.add(new MenuItem(36, false, false).labels(this.fragment.activity.getString(R.string.title_camera_ldws), this.fragment.getDisplayValue(CameraSettings.ldws), null));
                }
                if (cameraItems.size() > sectionStart) {
                    cameraItems.add(sectionStart, new MenuItem(-1, false, false).labels(null, this.fragment.activity.getString(R.string.title_camera_ex), null));
                    sectionStart = cameraItems.size();
                }
                // Wi-Fi mode needs both wifiModeDetail and wifiStation to be non-null.
                if (CameraSettings.wifiModeDetail != null && CameraSettings.wifiStation != null) {
                    cameraItems.add(new MenuItem(46, false, false).labels(this.fragment.activity.getString(R.string.title_camera_wifi_mode), this.fragment.getDisplayValue(CameraSettings.wifiMode), null));
                }
                if (CameraSettings.autoPoweroffDetail != null) {
                    cameraItems.add(new MenuItem(37, false, false).labels(this.fragment.activity.getString(R.string.title_camera_auto_poweroff), this.fragment.getDisplayValue(CameraSettings.autoPoweroff), null));
                }
                if (CameraSettings.tvModeDetail != null) {
                    cameraItems.add(new MenuItem(39, false, false).labels(this.fragment.activity.getString(R.string.title_camera_tv_mode), this.fragment.getDisplayValue(CameraSettings.tvMode), null));
                }
                if (CameraSettings.languageDetail != null) {
                    cameraItems.add(new MenuItem(40, false, false).labels(this.fragment.activity.getString(R.string.title_camera_language), this.fragment.getDisplayValue(CameraSettings.language), null));
                }
                // The Wi-Fi settings row needs both SSID and password and is hidden in station
                // mode. Its value is the camera's SSID or, when that is empty, the phone's
                // currently connected SSID.
                if (CameraSettings.wifiSsid != null && CameraSettings.wifiPassword != null && (CameraSettings.wifiMode == null || !CameraSettings.wifiMode.equals("station"))) {
                    cameraItems.add(new MenuItem(41, false, false).labels(this.fragment.activity.getString(R.string.title_camera_wifi_settings), !CameraSettings.wifiSsid.equals("") ? CameraSettings.wifiSsid : this.fragment.wifiManager.getConnectedSsid(), null));
                }
                if (CameraSettings.driverId != null) {
                    cameraItems.add(new MenuItem(42, false, false).labels(this.fragment.activity.getString(R.string.title_camera_driverid), this.fragment.getDisplayValue(CameraSettings.driverId), null));
                }
                if (CameraSettings.cameraClock != null) {
                    // clockAutoSet defaults to true, which shows the automatic sync label; false
                    // shows the manual one.
                    if (MyApplication.getPreferences().getBoolean("clockAutoSet", true)) {
                        cameraItems.add(new MenuItem(43, false, false).labels(this.fragment.activity.getString(R.string.title_time_settings), this.fragment.activity.getString(R.string.item_sync_auto), null));
                    } else {
                        cameraItems.add(new MenuItem(43, false, false).labels(this.fragment.activity.getString(R.string.title_time_settings), this.fragment.activity.getString(R.string.item_sync_manual), null));
                    }
                }
                if (CameraSettings.cameraReset != null) {
                    cameraItems.add(new MenuItem(44, false, false).labels(this.fragment.activity.getString(R.string.title_camera_reset), null, null));
                }
                // The format SD row is unconditional, so the system section and its header always
                // appear.
                cameraItems.add(new MenuItem(45, false, false).labels(this.fragment.activity.getString(R.string.title_camera_format_sd), null, null));
                if (cameraItems.size() > sectionStart) {
                    cameraItems.add(sectionStart, new MenuItem(-1, false, false).labels(null, this.fragment.activity.getString(R.string.title_camera_system), null));
                    sectionStart = cameraItems.size();
                }
                if (CameraSettings.cameraFree != null) {
                    // cameraFree must be a decimal integer string, because Long.parseLong throws
                    // otherwise. That exception leaves run before the camera groups are finished
                    // and before the adapter is notified.
                    cameraItems.add(new MenuItem(-1, false, false).labels(this.fragment.activity.getString(R.string.title_camera_free), this.fragment.formatSize(Long.parseLong(CameraSettings.cameraFree)), null));
                }
                // The firmware version is shown as the raw string, without getDisplayValue.
                if (CameraSettings.fwVer != null) {
                    cameraItems.add(new MenuItem(-1, false, false).labels(this.fragment.activity.getString(R.string.title_camera_firmware), CameraSettings.fwVer, null));
                }
                // The info header goes before the free space and firmware rows. It is the last
                // section, so sectionStart is not needed afterwards.
                if (cameraItems.size() > sectionStart) {
                    cameraItems.add(sectionStart, new MenuItem(-1, false, false).labels(null, this.fragment.activity.getString(R.string.title_camera_info), null));
                    cameraItems.size();
                }
                // Paired with the camera settings group added when the availability check passed.
                this.fragment.childItems.add(cameraItems);
                // The disconnect group, id 6, has no children but still needs an empty list to
                // keep the indices aligned.
                this.fragment.groupItems.add(new MenuItem(6, true, false).labels(this.fragment.activity.getString(R.string.title_camera_disconnect_connection), null, null).icons(R.drawable.menu_disconnect, R.drawable.menu_disconnect));
                this.fragment.childItems.add(new ArrayList());
            }
            // The adapter is notified once, only after both lists hold their final contents for
            // this run.
            this.fragment.menuAdapter.notifyDataSetChanged();
        }
    }
}
