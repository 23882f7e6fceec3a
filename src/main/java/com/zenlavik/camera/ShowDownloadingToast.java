/*
 * Shows the file-downloading toast, then opens the download list over MainActivity.instance.
 * CameraStatus.isIdle posts it when downloads are pending.
 */
package com.zenlavik.camera;

import android.widget.Toast;

import com.zenlavik.MainActivity;
import com.zenlavik.eeyelog.R;
import com.zenlavik.widget.DownloadListDialog;
import com.zenlavik.widget.ToastUtil;

final class ShowDownloadingToast implements Runnable {
    public void run() {
        ToastUtil.makeToast(CameraStatus.context, CameraStatus.context.getString(R.string.msg_file_downloading), Toast.LENGTH_SHORT).show();
        DownloadListDialog.showDownloadList(MainActivity.instance);
    }
}
