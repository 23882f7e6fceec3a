package com.zenlavik.video;

/** Callbacks of an FNVideoView; each is delivered on the main thread. */
public interface VideoViewListener {
	/** Playback has started, or resumed after a pause. */
	void onStarted(FNVideoView view);

	/** Position and duration in milliseconds, about twice a second while playing. */
	void onProgress(FNVideoView view, long position, long duration);

	void onPaused(FNVideoView view);

	/** The end of the file or stream was reached. */
	void onCompleted(FNVideoView view);

	void onStopped(FNVideoView view);

	/** The URL could not be opened or played. */
	void onError(FNVideoView view);
}
