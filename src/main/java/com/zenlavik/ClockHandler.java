/*
 * Handler on which the live screen's timers run as self-rescheduling messages: 0 redraws date and
 * time, 1 updates the recording indicator, and 2 to 4 play sounds from the fragment's soundPool.
 * It reads and advances the fragment's recordSeconds, which RecordTimeFetchTask also sets from a
 * worker thread. CameraStatus decides whether the indicator shows the running record time or a
 * blinking timelapse label.
 */
package com.zenlavik;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Drives the date/time clock and the recording indicator by re-posting its own messages each
 * second. Each chain stops once isAdded() turns false.
 */
class ClockHandler extends Handler {
    final LiveFragment fragment;

    ClockHandler(LiveFragment liveFragment) {
        this.fragment = liveFragment;
    }

    // 0: clock tick, 1: recording indicator tick, 2-4: play a sound effect
    @Override
    public void handleMessage(Message msg) {
        if (this.fragment.isAdded()) {
            switch (msg.what) {
                case 0:
                    Date date = Calendar.getInstance().getTime();
                    this.fragment.dateText.setText(new SimpleDateFormat("yyyy/MM/dd").format(date));
                    this.fragment.timeText.setText(new SimpleDateFormat("HH:mm:ss").format(date));
                    // Reposting keeps the clock going; once the fragment is not added, the message
                    // is consumed without reposting and the chain ends.
                    sendEmptyMessageDelayed(0, 1000L);
                    return;
                case 1:
                    if (CameraStatus.isRecording(false)) {
                        // -1 means the elapsed time is unknown. The fetch thread fills
                        // recordSeconds and posts message 1 again, so this tick neither draws nor
                        // reschedules.
                        if (this.fragment.recordSeconds <= -1) {
                            new Thread(new RecordTimeFetchTask(this)).start();
                            break;
                        }
                        this.fragment.recordingTypeText.setText("REC");
                        this.fragment.recordingTypeText.setVisibility(View.VISIBLE);
                        // recordSeconds holds elapsed recording seconds and grows by one per
                        // tick.
                        this.fragment.recordingTimeText.setText(this.fragment.formatDuration(this.fragment.recordSeconds));
                        this.fragment.recordingTimeText.setVisibility(View.VISIBLE);
                        this.fragment.recordSeconds++;
                        if (CameraSettings.videoCyclic != null) {
                            String[] split = CameraSettings.videoCyclic.split(" ");
                            if (split.length > 1 && split[1].contains("min")) {
                                // Example: videoCyclic "3 min" gives 180 seconds, so ticks at 181
                                // to 185 start a resync around the clip boundary. parseInt expects
                                // the first word to be a whole number.
                                int parseInt = Integer.parseInt(split[0]) * 60;
                                // Re-sync the elapsed time shortly after a clip boundary
                                if (this.fragment.recordSeconds > parseInt && this.fragment.recordSeconds - parseInt <= 5) {
                                    new Thread(new RecordTimeSyncTask(this)).start();
                                }
                            }
                        }
                    } else if (CameraStatus.isVideoRecording(false)) {
                        this.fragment.recordingTypeText.setVisibility(View.INVISIBLE);
                        this.fragment.recordingTimeText.setText(this.fragment.activity.getString(R.string.title_camera_video_timelapse));
                        // Timelapse: the label alternates between visible and invisible on each
                        // one-second tick.
                        this.fragment.recordingTimeText.setVisibility(this.fragment.recordingTimeText.getVisibility() != View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
                    } else if (CameraStatus.isCaptureMode(false)) {
                        this.fragment.recordingTypeText.setVisibility(View.INVISIBLE);
                        this.fragment.recordingTimeText.setText(this.fragment.activity.getString(R.string.title_camera_photo_timelapse));
                        this.fragment.recordingTimeText.setVisibility(this.fragment.recordingTimeText.getVisibility() != View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        // Nothing is running: reset to unknown so the next recording refetches the
                        // time, hide the indicator and drop any queued tick, which ends the chain.
                        this.fragment.recordSeconds = -1;
                        ((AnimationDrawable) this.fragment.recordingImage.getDrawable()).stop();
                        this.fragment.recordingLayout.setVisibility(View.INVISIBLE);
                        removeMessages(1);
                        break;
                    }
                    // Shared by the three running branches: start the animation only if it is
                    // stopped, show the layout and queue the next tick one second later.
                    AnimationDrawable animationDrawable = (AnimationDrawable) this.fragment.recordingImage.getDrawable();
                    if (!animationDrawable.isRunning()) {
                        animationDrawable.start();
                    }
                    this.fragment.recordingLayout.setVisibility(View.VISIBLE);
                    sendEmptyMessageDelayed(1, 1000L);
                    break;
                case 2:
                    // The sounds map holds soundPool ids cast to Integer; playback uses full
                    // volume on both channels, priority 0, no loop and normal rate.
                    this.fragment.soundPool.play((Integer) this.fragment.sounds.get("rec_start"), 1.0f, 1.0f, 0, 0, 1.0f);
                    return;
                case 3:
                    this.fragment.soundPool.play((Integer) this.fragment.sounds.get("rec_stop"), 1.0f, 1.0f, 0, 0, 1.0f);
                    return;
                case 4:
                    this.fragment.soundPool.play((Integer) this.fragment.sounds.get("shutter"), 1.0f, 1.0f, 0, 0, 1.0f);
                    return;
                default:
                    return;
            }
        }
    }
}
