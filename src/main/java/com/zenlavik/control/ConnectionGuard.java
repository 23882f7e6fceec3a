/*
 * Lazily created singleton that holds one TCP socket, its input stream and a writer over its
 * output. check always closes the previous connection before opening a new one. stop sets all
 * three to null, so a null input or output means there is no connection.
 */
package com.zenlavik.control;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;

/** The one command socket to the camera, shared by both transports, with its session token. */
class ConnectionGuard {
	private static ConnectionGuard instance = null;
	private Socket socket;
	InputStream input;
	Writer output;
	int token = -1;
	boolean active;
	Object sessionData;
	HashMap deviceInfo;

	/**
	 * Synchronized on the class, so concurrent first calls still produce one instance.
	 */
	static synchronized ConnectionGuard create() {
		if (instance == null)
			instance = new ConnectionGuard();
		return instance;
	}

	static ConnectionGuard getInstance() {
		return create();
	}

	/** Closes any earlier socket, then connects to host:port; returns whether it is open. */
	synchronized boolean check(String host, int port, int timeoutMs) {
		stop();
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), timeoutMs);
			// The same timeout applies to connecting and to every later read on the socket.
			socket.setSoTimeout(timeoutMs);
			input = socket.getInputStream();
			// The writer uses the platform default charset.
			output = new OutputStreamWriter(socket.getOutputStream());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// A socket left half-open by a failed connect is closed before returning false.
			stop();
			return false;
		}
	}

	synchronized void stop() {
		try {
			if (socket != null)
				socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		socket = null;
		input = null;
		output = null;
	}
}
