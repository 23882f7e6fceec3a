/*
 * Receives fnVideoView callbacks for a session opened by PlayClickListener. onStarted removes the
 * busy layout, shows the controls and arms the 5000 ms hide. onProgress copies position and length
 * into the seek bar and time labels. onCompleted, onStopped and onError each return the page to
 * its thumbnail state, close the session, leave the play button showing and call
 * host.startLoading. onError also shows an error toast. Each of these writes to the holder views
 * shared with ControlHideHandler and PlayClickListener, so they run on the main thread.
 */
package com.zenlavik;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;
import com.zenlavik.video.FNVideoView;
import com.zenlavik.video.VideoViewListener;
import com.zenlavik.widget.ToastUtil;

class PlayerListener implements VideoViewListener {
    final PlayClickListener owner;

    PlayerListener(PlayClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onStarted(FNVideoView paramFNVideoView) {
        if (this.owner.holder.controlsLayout.getVisibility() != View.GONE) {
            this.owner.holder.controlsLayout.startAnimation(AnimationUtils
                    .loadAnimation(this.owner.owner.host.activity, R.anim.alpha_out));
            this.owner.holder.controlsLayout.setVisibility(View.GONE);
        }
        // Message 1 is only queued here, while the remove and delayed send take effect at once.
        // When message 1 is then handled, it replaces that hide with a new one 5000 ms later, so
        // exactly one hide remains.
        this.owner.holder.handler.sendEmptyMessage(1);
        this.owner.holder.handler.removeMessages(0);
        this.owner.holder.handler.sendEmptyMessageDelayed(0, 5000L);
    }

    @Override
    public void onProgress(FNVideoView fnVideoView, long progress, long duration) {
        // The seek bar counts whole seconds. A duration of 125400 ms gives a maximum of 125, and a
        // progress of 61999 ms gives 61. The labels format the full milliseconds.
        this.owner.holder.seekBar.setMax((int) (duration / 1000L));
        this.owner.holder.seekBar.setProgress((int) (progress / 1000L));
        this.owner.holder.timeText.setText(this.owner.owner.host.formatMillis(progress));
        this.owner.holder.durationText.setText(this.owner.owner.host.formatMillis(duration));
    }

    @Override
    public void onPaused(FNVideoView fnVideoView) {
    }

    @Override
    public void onCompleted(FNVideoView fnVideoView) {
        this.owner.holder.controlsLayout.setAnimation(null);
        this.owner.holder.controlsLayout.setVisibility(View.GONE);
        this.owner.holder.fnVideoView.setVisibility(View.GONE);
        this.owner.holder.fullscreenButton.setVisibility(View.VISIBLE);
        // The label rule matches instantiateItem, so the page looks as it did before playback.
        this.owner.holder.positionText.setVisibility((CameraStatus.isNovatek())
                && (!this.owner.holder.currentItem.isDownloaded()) ? View.VISIBLE : View.GONE);

        this.owner.holder.playButton.setImageResource(android.R.drawable.ic_media_play);
        this.owner.holder.fnVideoView.clearDraw();
        // Clearing sessionOpen ends the session, so the next play click starts a new one instead of
        // toggling.
        this.owner.holder.sessionOpen = false;
        // The hide timer is cancelled before message 1, and with sessionOpen false no new hide is
        // scheduled. The play button therefore stays visible.
        this.owner.holder.handler.removeMessages(0);
        this.owner.holder.handler.sendEmptyMessage(1);
        this.owner.owner.host.startLoading();
    }

    @Override
    public void onStopped(FNVideoView fnVideoView) {
        this.owner.holder.controlsLayout.setAnimation(null);
        this.owner.holder.controlsLayout.setVisibility(View.GONE);
        this.owner.holder.fnVideoView.setVisibility(View.GONE);
        this.owner.holder.fullscreenButton.setVisibility(View.VISIBLE);
        this.owner.holder.positionText.setVisibility((CameraStatus.isNovatek())
                && (!this.owner.holder.currentItem.isDownloaded()) ? View.VISIBLE : View.GONE);

        this.owner.holder.playButton.setImageResource(android.R.drawable.ic_media_play);
        this.owner.holder.fnVideoView.clearDraw();
        // onStopped uses the same order as onCompleted: the session flag is cleared before message
        // 1, so no hide is re-armed.
        this.owner.holder.sessionOpen = false;
        this.owner.holder.handler.removeMessages(0);
        this.owner.holder.handler.sendEmptyMessage(1);
        this.owner.owner.host.startLoading();
    }

    @Override
    public void onError(FNVideoView fnVideoView) {
        this.owner.holder.controlsLayout.setAnimation(null);
        this.owner.holder.controlsLayout.setVisibility(View.GONE);
        this.owner.holder.fnVideoView.setVisibility(View.GONE);
        this.owner.holder.fullscreenButton.setVisibility(View.VISIBLE);
        this.owner.holder.positionText.setVisibility((CameraStatus.isNovatek())
                && (!this.owner.holder.currentItem.isDownloaded()) ? View.VISIBLE : View.GONE);

        this.owner.holder.playButton.setImageResource(android.R.drawable.ic_media_play);
        this.owner.holder.fnVideoView.clearDraw();
        this.owner.holder.sessionOpen = false;
        this.owner.holder.handler.removeMessages(0);
        this.owner.holder.handler.sendEmptyMessage(1);
        // The error toast is shown before loading restarts. The page state is already reset above.
        ToastUtil.makeToast(this.owner.owner.host.activity, this.owner.owner.host.activity
                .getString(R.string.msg_preview_error), 0).show();
        this.owner.owner.host.startLoading();
    }
}
