/*
 * Guards a live resolution change and starts LiveResolutionTask only when nothing is running and
 * the check below passes.
 */
package com.zenlavik.widget;

import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;

class LiveResolutionListener implements OnSelectListener {
    final SettingDialog settings;

    LiveResolutionListener(SettingDialog settings) {
        this.settings = settings;
    }

    @Override
    public void onSelect(PickerDialog dialog, int which) {
        // Reads settings.selectedIndex, not which. For example, an option "720P" with
        // CameraStatus.isNovatek() true and videoResolution "1080P" only shows the not-supported
        // message. A null videoResolution skips the warning.
        if (settings.options[settings.selectedIndex].contains("720") && CameraStatus.isNovatek() && CameraSettings.videoResolution != null && CameraSettings.videoResolution.contains("1080")) {
            settings.showMessage(settings.context.getString(R.string.msg_camera_not_support_1080));
        } else {
            if (CameraStatus.isNothingRunning(true)) new Thread(new LiveResolutionTask(this)).start();
        }
    }
}
