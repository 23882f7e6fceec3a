/*
 * Callback interface for camera traffic. Each method receives the raw message as an untyped
 * HashMap.
 */
package com.zenlavik.control;

import java.util.HashMap;

/** Receives the camera's events and the results of its file and thumbnail transfers. */
public interface CameraEventListener {
	void onNotification(HashMap notification);

	void onFileDownload(HashMap notification);

	void onThumbDownload(HashMap notification);
}
