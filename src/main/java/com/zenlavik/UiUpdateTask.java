/*
 * Each pass restarts the clock message, then sets control visibility, the mode icons, the
 * resolution, HDR and time-lapse labels, the gallery and thumbnail icons and the card icon. It
 * then picks the shutter button image from what is running. Every pass ends by either starting a
 * new PlaybackModeTask thread or calling startLiveStream(false), so each updateUi call repeats
 * that step too.
 */
package com.zenlavik;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;

import java.io.File;

/**
 * Redraws the whole overlay from CameraSettings and CameraStatus. It touches views, so it is
 * always run through runOnUiThread. It does nothing unless isAdded() is true.
 */
class UiUpdateTask implements Runnable {
	final LiveFragment fragment;

	UiUpdateTask(LiveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Once the fragment is detached, the pass is skipped entirely.
		if (fragment.isAdded()) {
			// Removing before sending keeps at most one clock message queued.
			fragment.uiHandler.removeMessages(0);
			fragment.uiHandler.sendEmptyMessage(0);

			boolean available = CameraStatus.isAvailable(false);

			// When the camera is unavailable the bar stays visible whatever showControls says,
			// alongside the reconnect layout below.
			fragment.controlBarLayout.setVisibility((fragment.showControls || !available) ? View.VISIBLE : View.INVISIBLE);

			fragment.ctrlImage.setVisibility((fragment.showControls || !available) ? View.VISIBLE : View.INVISIBLE);

			fragment.reconnectLayout.setVisibility(available ? View.INVISIBLE : View.VISIBLE);

			if (available && CameraSettings.mode != null
					&& (CameraSettings.mode.equals("video") || CameraSettings.mode.equals("photo"))) {
				fragment.ctrlImage.setColorFilter(null);

				fragment.videoImage.setAlpha(255);
				fragment.photoImage.setAlpha(255);

				if (CameraSettings.mode.equals("video")) {
					fragment.videoImage.setImageResource(R.drawable.btn_record);
					fragment.photoImage.setImageResource(R.drawable.capture_pressed);

					// The resolution string needs at least two space-separated parts. For "1080P
					// 60", resolutionText gets "60" and resolutionMsgText gets "1080P"; a single
					// word hides the label and the HDR icon.
					if (fragment.showControls && CameraSettings.videoResolution != null && CameraSettings.videoResolution.split(" ").length > 1) {
						fragment.resolutionText.setText(CameraSettings.videoResolution.split(" ")[1]);
						fragment.resolutionMsgText.setText(CameraSettings.videoResolution.split(" ")[0]);
						// The HDR icon shows when the resolution name contains "hdr" or videoHdr
						// is "on".
						fragment.hdrImage.setVisibility((CameraSettings.videoResolution.toLowerCase().contains("hdr")
								|| (CameraSettings.videoHdr != null && CameraSettings.videoHdr.equals("on"))) ? View.VISIBLE : View.INVISIBLE);
						fragment.resolutionLayout.setVisibility(View.VISIBLE);
					} else {
						fragment.hdrImage.setVisibility(View.INVISIBLE);
						fragment.resolutionLayout.setVisibility(View.INVISIBLE);
					}

					if (fragment.showControls && CameraSettings.videoTimelapse != null) {
						fragment.timelapseText.setText(CameraSettings.videoTimelapse);
						fragment.timelapseLayout.setVisibility(View.VISIBLE);
					} else {
						fragment.timelapseLayout.setVisibility(View.INVISIBLE);
					}
				} else if (CameraSettings.mode.equals("photo")) {
					fragment.videoImage.setImageResource(R.drawable.record_pressed);
					fragment.photoImage.setImageResource(R.drawable.btn_capture);

					if (fragment.showControls && CameraSettings.photoResolution != null && CameraSettings.photoResolution.split(" ").length > 1) {
						fragment.resolutionText.setText(CameraSettings.photoResolution.split(" ")[1]);
						fragment.resolutionMsgText.setText(CameraSettings.photoResolution.split(" ")[0]);
						fragment.resolutionLayout.setVisibility(View.VISIBLE);
					} else {
						fragment.resolutionLayout.setVisibility(View.INVISIBLE);
					}

					fragment.hdrImage.setVisibility(View.INVISIBLE);

					// The photo time-lapse label shows only when captureMode is null or
					// "continue".
					if (fragment.showControls && CameraSettings.photoTimelapse != null
							&& (CameraSettings.captureMode == null || CameraSettings.captureMode.equals("continue"))) {
						fragment.timelapseText.setText(CameraSettings.photoTimelapse);
						fragment.timelapseLayout.setVisibility(View.VISIBLE);
					} else {
						fragment.timelapseLayout.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				// Reached when the camera is unavailable or the mode is neither "video" nor
				// "photo", for example "playback": both mode icons are dimmed and the shutter is
				// greyed.
				fragment.videoImage.setImageResource(R.drawable.record_pressed);
				fragment.photoImage.setImageResource(R.drawable.capture_pressed);

				fragment.ctrlImage.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

				fragment.videoImage.setAlpha(50);
				fragment.photoImage.setAlpha(50);

				fragment.resolutionLayout.setVisibility(View.INVISIBLE);
				fragment.hdrImage.setVisibility(View.INVISIBLE);
				fragment.timelapseLayout.setVisibility(View.INVISIBLE);
			}

			File file = new File(MyApplication.getStoragePath());

			// The gallery icon is at full alpha when the local storage folder exists, or when the
			// camera is available and rootPath is set; otherwise it is dimmed to 50.
			fragment.galleryImage.setAlpha((file.exists() || (CameraStatus.isAvailable(false) && CameraSettings.rootPath != null)) ? 255 : 50);

			if (fragment.showControls && available && CameraSettings.currentFile != null) {
				// The thumbnail is decoded from disk on every pass; a missing or undecodable file
				// gives null and hides the thumbnail.
				Bitmap bitmap = BitmapFactory.decodeFile(CameraSettings.currentFile.getThumbnailFile().getAbsolutePath());

				if (bitmap != null) {
					fragment.thumbImage.setImageBitmap(bitmap);
					fragment.thumbImage.setVisibility(View.VISIBLE);
				} else {
					fragment.thumbImage.setVisibility(View.INVISIBLE);
				}
			} else {
				fragment.thumbImage.setVisibility(View.INVISIBLE);
			}

			// GONE rather than INVISIBLE, so a hidden card icon gives up its space in the layout.
			fragment.sdcardImage.setVisibility((fragment.showControls && CameraSettings.cardStatus != null && CameraSettings.cardStatus
					.equals("inserted")) ? View.VISIBLE : View.GONE);

			fragment.refreshBatteryIcon();

			fragment.refreshWifiIcon();

			// The checks run in order, isRecording, then isVideoRecording, then isCaptureMode, and
			// the first match wins. Each cast assumes the chosen drawable is an animation list.
			if (CameraStatus.isRecording(false)) {
				fragment.ctrlImage.setImageResource(R.drawable.video_recording);

				AnimationDrawable frameAnimation = (AnimationDrawable) fragment.ctrlImage.getDrawable();

				if (!frameAnimation.isRunning()) {
					frameAnimation.start();
				}

				fragment.noStreamingText.setVisibility(CameraStatus.isHighSpeed() ? View.VISIBLE : View.INVISIBLE);

				// Message 1 is sent only while the recording layout is not yet visible, so
				// repeated passes do not restart it.
				if (fragment.recordingLayout.getVisibility() != View.VISIBLE) {
					fragment.uiHandler.removeMessages(1);
					fragment.uiHandler.sendEmptyMessage(1);
				}
			} else if (CameraStatus.isVideoRecording(false)) {

				fragment.ctrlImage.setImageResource(R.drawable.video_timelapsing);

				AnimationDrawable frameAnimation = (AnimationDrawable) fragment.ctrlImage.getDrawable();

				if (!frameAnimation.isRunning()) {
					frameAnimation.start();
				}

				fragment.noStreamingText.setVisibility(View.VISIBLE);

				if (fragment.recordingLayout.getVisibility() != View.VISIBLE) {
					fragment.uiHandler.removeMessages(1);
					fragment.uiHandler.sendEmptyMessage(1);
				}
			} else if (CameraStatus.isCaptureMode(false)) {
				fragment.ctrlImage.setImageResource(R.drawable.photo_timelapsing);

				AnimationDrawable frameAnimation = (AnimationDrawable) fragment.ctrlImage.getDrawable();

				if (!frameAnimation.isRunning()) {
					frameAnimation.start();
				}

				fragment.noStreamingText.setVisibility(View.VISIBLE);

				if (fragment.recordingLayout.getVisibility() != View.VISIBLE) {
					fragment.uiHandler.removeMessages(1);
					fragment.uiHandler.sendEmptyMessage(1);
				}
			} else {
				// Left empty outside playback, so the equals checks below fall back to
				// CameraSettings.mode alone.
				String sharedMode = "";

				// In playback mode the button icon follows the last mode saved in preferences.
				if (CameraSettings.mode != null && CameraSettings.mode.equals("playback")) {
					sharedMode = MyApplication.getPreferences().getString("mode", "video");
				}

				if ((CameraSettings.mode != null && CameraSettings.mode.equals("video")) || sharedMode.equals("video")) {
					if (!CameraStatus.isLive())
						fragment.ctrlImage.setImageResource(R.drawable.video_record);
					else
						fragment.ctrlImage.setImageResource(R.drawable.video_timelapse);
				} else if ((CameraSettings.mode != null && CameraSettings.mode.equals("photo")) || sharedMode.equals("photo")) {
					if (!CameraStatus.isPreviewing())
						if (CameraStatus.isBurstMode())
							fragment.ctrlImage.setImageResource(R.drawable.photo_burst);
						else
							fragment.ctrlImage.setImageResource(R.drawable.photo_capture);
					else
						fragment.ctrlImage.setImageResource(R.drawable.photo_timelapse);
				} else {
					fragment.ctrlImage.setImageResource(R.drawable.video_record);
				}

				fragment.recordSeconds = -1;

				((AnimationDrawable) fragment.recordingImage.getDrawable()).stop();

				fragment.recordingLayout.setVisibility(View.INVISIBLE);

				fragment.uiHandler.removeMessages(1);

				fragment.noStreamingText.setVisibility(View.INVISIBLE);
			}

			// In playback, the progress bar stays visible until a later pass takes the live stream
			// branch.
			if (CameraSettings.mode != null && CameraSettings.mode.equals("playback")) {
				new Thread(new PlaybackModeTask(this)).start();

				if (fragment.progressBar.getVisibility() != View.VISIBLE)
					fragment.progressBar.setVisibility(View.VISIBLE);
			} else {
				fragment.startLiveStream(false);
			}
		}
	}
}
