/*
 * Builds one ViewPager page per entry in host.items and cleans it up when the page is removed. A
 * video page (type 0) or a photo page (any other type) is inflated, and its views go into a
 * PlaybackViews holder. The adapter decides where the media comes from: a phone file, a downloaded
 * copy, a cache copy, or a camera stream. It attaches the listeners that drive playback and touch
 * handling. The holder is stored as the page view's tag, which HttpModeClickListener and
 * destroyItem read back. Its sessionOpen and prepared flags are the state those listeners and
 * destroyItem share.
 */
package com.zenlavik;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenlavik.data.AppConfig;
import com.zenlavik.media.MediaFile;
import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;
import com.zenlavik.video.FNVideoView;
import com.zenlavik.widget.FNImageView;

import java.io.File;

class MediaPagerAdapter extends PagerAdapter {
	/**
	 * Supplies items, itemsByName, downloadMode, currentPosition, viewPager, actionBar and the
	 * activity used by every page and listener.
	 */
	final PreviewFragment host;

	MediaPagerAdapter(PreviewFragment paramPreviewFragment) {
		this.host = paramPreviewFragment;
	}

	// Always recreate pages when the data set changes.
	@Override
	public int getItemPosition(Object paramObject) {
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The position indexes host.items directly. The counterpart is found by the lower-cased
		// name and is null when itemsByName has no entry.
		MediaFile mediaFile = (MediaFile) this.host.items.get(position);
		MediaFile counterpart = (MediaFile) this.host.itemsByName
				.get(mediaFile.name.toLowerCase());
		PlaybackViews views = new PlaybackViews(this.host);
		// state keeps the page position, which is compared with host.currentPosition so that only
		// the visible photo page starts downloads.
		views.state = position;
		views.currentItem = mediaFile;
		views.selectedItem = counterpart;
		views.prepared = false;
		views.sessionOpen = false;
		View view;
		File localFile;
		if (mediaFile.type == 0) {
			view = LayoutInflater.from(this.host.activity).inflate(
					R.layout.adapter_videoitem, null);
			this.host.layoutScaler.scaleView(view);
			views.overlayLayout = ((RelativeLayout) view
					.findViewById(R.id.rl_control));

			views.fnVideoView = ((FNVideoView) view
					.findViewById(R.id.fnvv_preview));
			views.videoView = ((VideoView) view.findViewById(R.id.vv_preview));
			views.fullscreenButton = ((ImageView) view
					.findViewById(R.id.img_thumbnail));
			views.seekBar = ((SeekBar) view.findViewById(R.id.sb));
			views.lockButton = ((ImageView) view.findViewById(R.id.thumb));
			views.playButton = ((ImageView) view.findViewById(R.id.img_play));
			views.controlsLayout = ((LinearLayout) view
					.findViewById(R.id.ll_busy));
			views.titleText = ((TextView) view.findViewById(R.id.txt_error));
			views.timeText = ((TextView) view.findViewById(R.id.txt_time));
			views.durationText = ((TextView) view.findViewById(R.id.txt_length));
			views.positionText = ((TextView) view.findViewById(R.id.txt_mode));
			// Every progress, overlay and error view starts hidden, so a new video page shows only
			// its thumbnail and play button.
			views.controlsLayout.setAnimation(null);
			views.controlsLayout.setVisibility(View.GONE);
			views.titleText.setVisibility(View.GONE);
			views.overlayLayout.setVisibility(View.GONE);
			views.videoView.setVisibility(View.GONE);

			// The seek bar thumb is a copy of lockButton's image scaled to lockButton's layout
			// size. This needs a BitmapDrawable and positive pixel sizes in its layout params.
			// lockButton itself is then hidden.
			Bitmap sbThumb = Bitmap.createScaledBitmap(
					((BitmapDrawable) views.lockButton.getDrawable()).getBitmap(),
					views.lockButton.getLayoutParams().width,
					views.lockButton.getLayoutParams().height, true);
			views.seekBar.setThumb(new BitmapDrawable(this.host.getActivity()
					.getResources(), sbThumb));
			views.lockButton.setVisibility(View.GONE);

			// The thumbnail is decoded on the main thread. The default_video drawable is used when
			// no thumbnail file exists yet.
			if (mediaFile.getThumbnailFile().exists()) {
				views.fullscreenButton.setImageBitmap(BitmapFactory
						.decodeFile(mediaFile.getThumbnailFile().getAbsolutePath()));
			} else
				views.fullscreenButton.setImageResource(R.drawable.default_video);
			views.fullscreenButton.setOnTouchListener(new ThumbTouchListener(this));
			views.fullscreenButton.setVisibility(View.VISIBLE);

			SharedPreferences prefs = MyApplication.getPreferences();
			boolean httpMode = prefs.getBoolean("httpMode", false);
			views.positionText.setText(httpMode ? "HTTP" : "RTSP");
			// The HTTP/RTSP label is shown only for a Novatek camera and an item not yet
			// downloaded, which is the case where playback streams from the camera.
			views.positionText.setVisibility(((CameraStatus.isNovatek())
					&& (!views.currentItem.isDownloaded()) ? View.VISIBLE
					: View.GONE));
			views.positionText.setOnClickListener(new HttpModeClickListener(this));
			// Outside download mode, path is read as a local file. In download mode, the item's
			// own download is used first and the counterpart's download second.
			if (!this.host.downloadMode) {
				localFile = new File(mediaFile.path);
				if (!localFile.exists())
					localFile = null;
			} else if (mediaFile.isDownloaded())
				localFile = mediaFile.getDownloadFile();
			else if ((counterpart != null) && (counterpart.isDownloaded()))
				localFile = counterpart.getDownloadFile();
			else localFile = null;

			// There are three outcomes. Outside download mode with no phone file, an error text
			// replaces the play button. In download mode with nothing local, no counterpart and a
			// non-Novatek camera, a click only shows a toast. Otherwise the page gets a working
			// player, and a null localFile then means StartPlayRunnable streams from the camera.
			if ((localFile == null) && (!this.host.downloadMode)) {
				// A plain Handler does nothing with messages, but it still lets destroyItem and
				// the listeners call removeMessages safely.
				views.handler = new Handler();
				views.controlsLayout.setAnimation(null);
				views.controlsLayout.setVisibility(View.GONE);
				views.playButton.setVisibility(View.GONE);
				views.titleText.setVisibility(View.VISIBLE);
			} else if ((localFile == null) && (counterpart == null)
					&& (!CameraStatus.isNovatek())) {
				views.handler = new Handler();
				views.playButton.setOnClickListener(new SmallFileClickListener(this));
			} else {
				views.handler = new ControlHideHandler(this, views);
				views.seekBar.setOnSeekBarChangeListener(new SeekListener(this,
						views));
				// The counterpart is passed as the constructor's mediaFile argument and this
				// page's item as its counterpart argument. Inside PlayClickListener the two fields
				// therefore hold the other file.
				views.playButton.setOnClickListener(new PlayClickListener(this,
						views, localFile, counterpart, mediaFile));
			}
		}
		else {
			view = LayoutInflater.from(this.host.activity).inflate(
					R.layout.adapter_photoitem, null);
			this.host.layoutScaler.scaleView(view);
			views.thumbnailView = ((FNImageView) view.findViewById(R.id.img));
			views.fullscreenButton = ((ImageView) view
					.findViewById(R.id.img_thumbnail));
			views.controlsLayout = ((LinearLayout) view
					.findViewById(R.id.ll_busy));
			views.titleText = ((TextView) view.findViewById(R.id.txt_error));
			// For photos in download mode, a cache copy also counts as a local file.
			if (!this.host.downloadMode) {
				localFile = new File(mediaFile.path);
				if (!localFile.exists())
					localFile = null;
			} else if (mediaFile.isDownloaded())
				localFile = mediaFile.getDownloadFile();
			else if (mediaFile.getCacheFile().exists())
				localFile = mediaFile.getCacheFile();
			else localFile = null;

			// With a local photo, the busy layout shows while DecodeRunnable works off the main
			// thread. ShowBitmapRunnable later reveals thumbnailView and hides the busy layout.
			if (localFile != null) {
				views.controlsLayout.setVisibility(View.VISIBLE);
				views.thumbnailView.setVisibility(View.GONE);
				views.fullscreenButton.setVisibility(View.GONE);
				views.titleText.setVisibility(View.GONE);
				new Thread(new DecodeRunnable(this, localFile, views)).start();
			} else if (this.host.downloadMode) {
				views.controlsLayout.setVisibility(View.VISIBLE);
				views.thumbnailView.setVisibility(View.GONE);
				if (views.currentItem.getThumbnailFile().exists()) {
					views.fullscreenButton.setImageBitmap(BitmapFactory
							.decodeFile(mediaFile.getThumbnailFile()
									.getAbsolutePath()));
				}
				else views.fullscreenButton.setImageResource(R.drawable.default_photo);

				views.fullscreenButton.setVisibility(View.VISIBLE);
				views.titleText.setVisibility(View.GONE);
				if (views.state == this.host.currentPosition) {
					if (!views.currentItem.getThumbnailFile().exists()) {
						// The thumbnail is written to a ".tmp" sibling of its final local path.
						CameraController.downloadThumbnail(views.currentItem.size
								+ "|" + views.currentItem.time,
								new File(views.currentItem.getThumbnailFile()
										.getAbsolutePath() + ".tmp"),
								views.currentItem.path, true, 0);
					}
					// prepared makes the cache download start at most once per page. destroyItem
					// uses the same flag to cancel the transfer.
					if ((!views.prepared)
							&& (AppConfig.getInstance().needsCache(mediaFile.size, true))) {
						// The request key follows the thumbnail's "size|time" form with "|cache"
						// appended. The data goes to a ".tmp" sibling of the cache file.
						CameraController.downloadFile(views.currentItem.size
								+ "|" + views.currentItem.time + "|cache",
								new File(views.currentItem.getCacheFile()
										.getAbsolutePath() + ".tmp"),
								views.currentItem.path, true, 1, true);

						views.prepared = true;
					}
				}
			} else {
				// Neither a local file nor download mode: only the error text is shown.
				views.controlsLayout.setVisibility(View.GONE);
				views.thumbnailView.setVisibility(View.GONE);
				views.fullscreenButton.setVisibility(View.GONE);
				views.titleText.setVisibility(View.VISIBLE);
			}
			// The touch listener is attached in all three photo cases, even when the image view
			// stays hidden.
			views.thumbnailView.setOnTouchListener(new PhotoTouchListener(this, views));
		}

		// The tag is how other code finds this page's holder from the page view.
		view.setTag(views);
		container.addView(view);

		// Returning the view itself as the page key is what makes isViewFromObject's identity
		// check match.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject) {
		// A pending cache request is withdrawn, and a playing video, also a phone file, is stopped
		// before the page is removed.
			PlaybackViews playbackViews = (PlaybackViews) ((View) paramObject).getTag();
			// A photo page with a pending cache request has it cancelled, and prepared is cleared.
			if ((playbackViews.currentItem.type == 1) && (playbackViews.prepared)) {
				CameraController.cancelFileTransfer(playbackViews.currentItem.path, false);
				playbackViews.prepared = false;
			} else if (playbackViews.currentItem.type == 0) {
				// Both pending show and hide messages are dropped, so the handler never touches
				// views of a removed page.
				playbackViews.handler.removeMessages(1);
				playbackViews.handler.removeMessages(0);
				// Only an open playback session is stopped, on whichever view is visible.
				if (playbackViews.sessionOpen) {
					if (playbackViews.videoView.getVisibility() == View.VISIBLE)
						playbackViews.videoView.stopPlayback();
					else if (playbackViews.fnVideoView.getVisibility() == View.VISIBLE) {
						playbackViews.fnVideoView.stop();
					}
					playbackViews.sessionOpen = false;
				}
			}
		// The view is removed for every page type, after any cleanup above.
		paramViewGroup.removeView((View) paramObject);
	}

	@Override
	public boolean isViewFromObject(View paramView, Object paramObject) {
		return paramView == paramObject;
	}

	@Override
	public int getCount() {
		// Together with getItemPosition returning POSITION_NONE, the page count follows host.items
		// whenever the data set changes.
		return this.host.items.size();
	}
}
