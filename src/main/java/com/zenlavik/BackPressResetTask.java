/*
 * Timer task that, when it fires, clears StartActivity's exitPending flag, so a later Back press
 * counts as a first press again.
 */
package com.zenlavik;

import java.util.TimerTask;

/** Ends the time in which a second Back press leaves the splash. */
class BackPressResetTask extends TimerTask {
	private final StartActivity activity;

	BackPressResetTask(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.exitPending = false;
	}
}
