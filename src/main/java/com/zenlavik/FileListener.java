/*
 * Passes file-manager status callbacks to the preview. Every update or finish rebuilds the item
 * list, and a failed finish first shows a short error toast.
 */
package com.zenlavik;

import android.widget.Toast;

import com.zenlavik.eeyelog.R;
import com.zenlavik.media.StatusListener;
import com.zenlavik.widget.ToastUtil;

import java.util.ArrayList;

class FileListener implements StatusListener {
	final PreviewFragment preview;

	FileListener(PreviewFragment parent) {
		preview = parent;
	}

	@Override
	public void onUpdate(ArrayList files) {
		preview.refreshList();
	}

	@Override
	public void onFinished(boolean success, String type, ArrayList files) {
		if (!success) ToastUtil.makeToast(preview.activity, preview.activity.getString(R.string.msg_known_error), Toast.LENGTH_SHORT).show();
		preview.refreshList();
	}
}
