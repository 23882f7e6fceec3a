/*
 * Drives one cold start. The camera and network are set up first, then the launcher activity, then
 * whatever activity it starts. A looper-driven draw loop then renders frames until the connection
 * dialog completes, and the last frame, with the dialog on top, is written as a PNG.
 */
package com.zenlavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.zenlavik.eeyelog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a phone would, with Robolectric as its host: the stand-in camera runs on this machine, the
 * phone is on the camera's Wi-Fi network (gateway 127.0.0.1), the launcher activity starts, the splash hands on,
 * and a screenshot of the screen then shown is saved to the file named by -Dscreenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {
	@Test
	public void start() throws Exception {
		// Both paths are relative to the working directory the test runs in.
		StandInCamera camera = new StandInCamera(new File("target/card"), new File("stubs/standin/settings.txt"));
		camera.start();
		TestPhone.joinWifi("DASHCAM");

		Activity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		Activity shown = splash;
		long end = System.currentTimeMillis() + 6000;
		Intent next = null;
		// Robolectric only records startActivity intents. The next activity is therefore built by
		// hand from the recorded intent, which is polled every 200 ms for up to 6 s.
		while (next == null && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			next = shadowOf(splash).getNextStartedActivity();
		}
		// If no intent arrives in time, the splash itself is captured.
		if (next != null) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			shown = Robolectric.buildActivity(type, next).setup().get();
		}
		View root = shown.getWindow().getDecorView();
		// At w360dp-h640dp and xxhdpi (3x), the decor view is 1080 x 1920 pixels, which becomes
		// the bitmap size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The screen is drawn as time passes, so that its animations move as on a phone, until the camera
		// connection dialog has come to its end (100 %) or 10 s have passed.
		Dialog dialog = null;
		for (int i = 0; i < 100; i++) {
			// idleFor advances the main looper's clock and runs what it posts, while the sleep
			// gives the camera's and the app's own threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
			root.draw(canvas);
			// The latest dialog may be an older one, hence the isShowing check before its progress
			// bar is read.
			dialog = ShadowDialog.getLatestDialog();
			ProgressBar progress = dialog != null && dialog.isShowing() ? (ProgressBar) dialog.findViewById(R.id.pb) : null;
			if (progress != null && progress.getProgress() == 100)
				break;
		}
		// A dialog has its own window outside the decor view, so it is drawn on top separately.
		// Example: a dialog 900 pixels wide on a 1080-pixel screen is shifted 90 to the right.
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			canvas.save();
			canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			canvas.restore();
		}
		// Without -Dscreenshot, the image goes to target/screenshot.png; try-with-resources closes
		// the stream.
		try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/screenshot.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		camera.stop();
	}
}
