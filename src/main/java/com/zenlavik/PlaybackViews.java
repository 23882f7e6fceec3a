/*
 * Plain holder for a preview's playback widgets and state, created with its owning
 * PreviewFragment. It has no logic of its own, and the constructor stores only the owner, so every
 * other field is set from outside.
 */
package com.zenlavik;

import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenlavik.media.MediaFile;
import com.zenlavik.video.FNVideoView;
import com.zenlavik.widget.FNImageView;

class PlaybackViews
{
    /**
     * Left null until assigned from outside; nothing here creates it.
     */
    public Handler handler;

    public VideoView videoView;

    public FNVideoView fnVideoView;

    public SeekBar seekBar;

    public LinearLayout controlsLayout;

    public ImageView playButton;

    public ImageView fullscreenButton;

    public ImageView lockButton;

    public FNImageView thumbnailView;

    public TextView titleText;

    public TextView timeText;

    public TextView durationText;

    public TextView positionText;

    public int state;

    public boolean prepared;

    public boolean sessionOpen;

    public MediaFile selectedItem;

    public MediaFile currentItem;

    RelativeLayout overlayLayout;

    final PreviewFragment owner;

    PlaybackViews(PreviewFragment fragment)
    {
        owner = fragment;
    }
}
