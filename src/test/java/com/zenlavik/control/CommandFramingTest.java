/*
 * Checks that both command transports read replies from the shared ConnectionGuard's input. Two
 * newline-ended replies come back in turn by msg_id, with rval under "error", and an input that
 * ends at once yields error -4.
 */
package com.zenlavik.control;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** How both transports cut the camera's replies out of the command socket's bytes. */
public class CommandFramingTest {
	/**
	 * Both controls read the guard's input field, so each test sets it before building a control,
	 * and tearDown stops the shared guard.
	 */
	private final ConnectionGuard guard = ConnectionGuard.getInstance();

	@After
	public void tearDown() {
		guard.stop();
	}

	@Test(timeout = 10000)
	public void repliesEndedByALineBreakAreReadWholeAndInTurn() {
		String replies = "{\"rval\":0,\"msg_id\":3}\n{\"rval\":0,\"msg_id\":1,\"param\":\"full\"}\n";
		guard.input = new ByteArrayInputStream(replies.getBytes(StandardCharsets.UTF_8));
		CameraControl amba1Camera = new CameraControl(null, null);
		assertEquals(0, amba1Camera.readResponse(3, true).get("error"));
		assertEquals("full", amba1Camera.readResponse(1, true).get("param"));

		// The first control consumed the stream, so the same bytes are given anew.
		guard.input = new ByteArrayInputStream(replies.getBytes(StandardCharsets.UTF_8));
		CameraControl2 amba2Camera = new CameraControl2(null, null);
		assertEquals(0, amba2Camera.readResponse(3, true).get("error"));
		assertEquals("full", amba2Camera.readResponse(1, true).get("param"));
	}

	@Test(timeout = 10000)
	public void aSocketClosedByTheCameraEndsTheWaitForAReply() {
		guard.input = new ByteArrayInputStream(new byte[0]);
		assertEquals(-4, new CameraControl(null, null).readResponse(1, true).get("error"));
		assertEquals(-4, new CameraControl2(null, null).readResponse(1, true).get("error"));
	}
}
