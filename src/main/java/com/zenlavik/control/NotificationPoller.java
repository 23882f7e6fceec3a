/*
 * Loops until owner.offline is set: calls owner.readResponse("Notification", false) until it
 * returns null or a non-empty map, then sleeps 500 ms; on exit it clears keepAliveStarted.
 */
package com.zenlavik.control;

import java.util.HashMap;

class NotificationPoller implements Runnable {

	final CameraControl owner;

	NotificationPoller(CameraControl owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		
		while (!owner.offline) {
			HashMap result;
			do {
				result = owner.readResponse("Notification", false);
			} while (result != null && result.size() == 0);

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		owner.keepAliveStarted = false;
	}
}
