/*
 * Asks the camera to reset its settings and then, unless the camera is Ambarella, reloads all
 * parameters. The result is reported through the host dialog.
 */
package com.zenlavik.widget;

import com.zenlavik.LiveFragment;
import com.zenlavik.SideMenuFragment;
import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;

class ResetTask implements Runnable
{

    ResetTask(ResetListener resetlistener)
    {
        listener = resetlistener;
    }

    @Override
    public void run()
    {
        LiveFragment.reloadLive();
        // Failure is a nonzero error from the reset or, on a non-Ambarella camera, loadAllParams
        // returning false. The && skips loadAllParams when isAmbarella is true.
        if (!CameraController.setParam("camera_reset", null).get("error").equals(Integer.valueOf(0)) || !CameraStatus.isAmbarella() && !CameraController.loadAllParams())
        {
            LiveFragment.refreshLive();
            listener.host.showMessage(listener.host.context.getString(R.string.msg_setting_fail));
            return;
        } else
        {
            // On success the streaming caching is set to 500 before the live view and side menu
            // refresh.
            LiveFragment.setStreamingCaching(500);
            LiveFragment.refreshLive();
            SideMenuFragment.refreshMenu(true);
            listener.host.showMessage(listener.host.context.getString(R.string.msg_setting_success));
            return;
        }
    }

    final ResetListener listener;
}
