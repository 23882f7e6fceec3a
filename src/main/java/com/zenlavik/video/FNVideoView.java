package com.zenlavik.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/** A view that plays a file or stream URL with the platform MediaPlayer on a SurfaceView it holds. */
public class FNVideoView extends FrameLayout implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SurfaceView surfaceView;
	private MediaPlayer player;
	private VideoViewListener listener;
	private String pendingUrl;
	private boolean surfaceReady, prepared;
	// True from play until a stop, pause, error or the end, so also while the URL is opening.
	private volatile boolean playing;
	private int networkCaching = 500, hardwareAcceleration = -1, surfaceType, videoWidth, videoHeight;

	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			if (player != null && prepared && playing) {
				if (listener != null)
					listener.onProgress(FNVideoView.this, player.getCurrentPosition(), player.getDuration());
				handler.postDelayed(this, 500);
			}
		}
	};

	public FNVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		surfaceView = new SurfaceView(context);
		surfaceView.getHolder().addCallback(this);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	public void setOnFNVideoViewListener(VideoViewListener listener) {
		this.listener = listener;
	}

	/** Buffering in ms that callers ask for; the platform player sizes its own buffer, so it is only kept. */
	public int getNetworkCaching() {
		return networkCaching;
	}

	public void setNetworkCaching(int networkCaching) {
		this.networkCaching = networkCaching;
	}

	/** -1 automatic, 0 disabled; the platform player picks its decoder itself, so it is only kept. */
	public int getHardwareAcceleration() {
		return hardwareAcceleration;
	}

	public void setHardwareAcceleration(int hardwareAcceleration) {
		this.hardwareAcceleration = hardwareAcceleration;
	}

	/** 0 fits the whole picture in the view keeping its aspect ratio; 3 fills the view. */
	public void setSurfaceType(int surfaceType) {
		this.surfaceType = surfaceType;
		requestLayout();
	}

	/** Opens the URL and plays it. May be called from any thread; the work runs on the main thread. */
	public void play(final String url) {
		playing = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				open(url);
			}
		});
	}

	/** Resumes after pause. */
	public void play() {
		playing = true;
		if (player != null && prepared)
			start();
	}

	public void pause() {
		playing = false;
		handler.removeCallbacks(progress);
		if (player != null && prepared)
			player.pause();
		if (listener != null)
			listener.onPaused(this);
	}

	/** Stops and drops the player. May be called from any thread; onStopped follows if a URL was open. */
	public void stop() {
		playing = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				boolean open = player != null || pendingUrl != null;
				release();
				if (open && listener != null)
					listener.onStopped(FNVideoView.this);
			}
		});
	}

	public boolean isPlaying() {
		return playing;
	}

	public void seekTo(long ms) {
		if (player != null && prepared)
			player.seekTo((int) ms);
	}

	/** Blanks the last frame. The player is dropped first, as nothing else can draw on a surface it holds. */
	public void clearDraw() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				release();
				if (surfaceReady) {
					Canvas canvas = surfaceView.getHolder().lockCanvas();
					if (canvas != null) {
						canvas.drawColor(Color.BLACK);
						surfaceView.getHolder().unlockCanvasAndPost(canvas);
					}
				}
			}
		});
	}

	private void open(String url) {
		release();
		// Without a surface the URL waits for surfaceCreated.
		if (!surfaceReady) {
			pendingUrl = url;
			return;
		}
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnErrorListener(this);
		player.setOnCompletionListener(this);
		player.setOnVideoSizeChangedListener(this);
		try {
			player.setDataSource(getContext(), Uri.parse(url));
			player.setDisplay(surfaceView.getHolder());
			player.prepareAsync();
		} catch (Exception e) {
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void start() {
		player.start();
		handler.removeCallbacks(progress);
		handler.post(progress);
		if (listener != null)
			listener.onStarted(this);
	}

	private void release() {
		pendingUrl = null;
		prepared = false;
		handler.removeCallbacks(progress);
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// A pause or stop while opening leaves it paused.
		if (playing)
			start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		playing = false;
		release();
		if (listener != null)
			listener.onError(this);
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playing = false;
		handler.removeCallbacks(progress);
		if (listener != null)
			listener.onCompleted(this);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoWidth = width;
		videoHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// For best fit the surface shrinks on one side to the video's aspect ratio, centred.
		if (surfaceType != 3 && videoWidth > 0 && videoHeight > 0) {
			if (width * videoHeight > height * videoWidth)
				width = height * videoWidth / videoHeight;
			else
				height = width * videoHeight / videoWidth;
		}
		surfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (player != null)
			player.setDisplay(holder);
		else if (pendingUrl != null)
			open(pendingUrl);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (player != null)
			player.setDisplay(null);
	}
}
