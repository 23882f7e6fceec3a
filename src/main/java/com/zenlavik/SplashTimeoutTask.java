/*
 * TimerTask that runs on the Timer's thread after the splash delay. It starts MainActivity and
 * finishes StartActivity, so going back does not return to the splash.
 */
package com.zenlavik;

import android.content.Intent;

import java.util.TimerTask;

/** Opens the main screen once the splash has shown, unless the splash was left first. */
class SplashTimeoutTask extends TimerTask {
	private final StartActivity activity;

	SplashTimeoutTask(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// isFinishing is true when the splash was left before the timer fired; then nothing is
		// opened.
		if (activity.isFinishing())
			return;
		activity.startActivity(new Intent(activity, MainActivity.class));
		activity.finish();
	}
}
