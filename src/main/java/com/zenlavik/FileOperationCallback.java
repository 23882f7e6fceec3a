/*
 * Refreshes its browser page whenever the file manager reports progress or a finished operation.
 * When an operation fails, it first shows a short error toast.
 */
package com.zenlavik;

import android.widget.Toast;

import com.zenlavik.media.StatusListener;
import com.zenlavik.eeyelog.R;
import com.zenlavik.widget.ToastUtil;

import java.util.ArrayList;

class FileOperationCallback implements StatusListener
{
	final FileBrowserFragment fragment;
	FileOperationCallback(FileBrowserFragment myFragment){
		fragment=myFragment;
	}
	@Override
	public void onFinished(boolean isSuccess, String path, ArrayList extra)
	{
		if(!isSuccess)
			ToastUtil.makeToast(fragment.activity, fragment.activity.getString(R.string.msg_known_error), Toast.LENGTH_SHORT).show();
		// Refreshes on success and on failure alike, so the list shows whatever state the
		// operation left behind.
		fragment.refresh();
	}
	@Override
	public void onUpdate(ArrayList statusInformation)
	{
		fragment.refresh();
	}
}
