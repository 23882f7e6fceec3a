/*
 * Delivers one progress map to each registered listener's onNotification, passing the same map
 * instance to all of them.
 */
package com.zenlavik.control;

import java.util.HashMap;

class ProgressNotifier implements Runnable {
	final RemoteCamera manager;
	final HashMap progress;
	
	ProgressNotifier(RemoteCamera manager1, HashMap progress1) { 
		manager = manager1; 
		progress = progress1; 
	}
	
	@Override
	public void run() {
		for (int i = 0; i < manager.listeners.size(); i ++) {
			manager.listeners.get(i).onNotification(progress);
		}
	}
}
