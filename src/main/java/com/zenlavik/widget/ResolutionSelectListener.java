/*
 * Records the picked resolution index and only warns, without undoing the choice.
 */
package com.zenlavik.widget;

import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;

class ResolutionSelectListener implements OnSelectListener {
    final SettingDialog settings;

    ResolutionSelectListener(SettingDialog settings) {
        this.settings = settings;
    }

    @Override
    public void onSelect(PickerDialog dialog, int which) {
        // This is stored before the check below because the check reads the option through
        // selectedIndex.
        settings.selectedIndex = which;
        // For example, "720P" on a camera where isNovatek() is true and videoResolution is "1080P"
        // shows the not-supported message; a null videoResolution shows nothing.
        if (settings.options[settings.selectedIndex].contains("720") && CameraStatus.isNovatek() && CameraSettings.videoResolution != null && CameraSettings.videoResolution.contains("1080")) {
            settings.showMessage(settings.context.getString(R.string.msg_camera_not_support_1080));
        }
    }
}
