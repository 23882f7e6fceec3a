/*
 * Runs the app from its splash screen to the main screen under Robolectric and checks the live
 * view, the side menu's groups, and how the back key first closes the drawer and then leaves the
 * screen. MainActivity is built from the intent the splash itself started, so the main screen gets
 * whatever the splash passes on. settle is shared with SettingsTest, which calls it after opening
 * the drawer.
 */
package com.zenlavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.zenlavik.eeyelog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void splashOpensMainScreenWithLiveViewAndMenu() throws Exception {
		TestPhone.reset();
		// The storage folder is created before the splash runs; SettingsTest.openMenu does the
		// same before building the main screen.
		new File(MyApplication.getStoragePath()).mkdirs();
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The splash moves on by itself, so polling up to 50 times at 100 ms gives it about 5
		// seconds to finish before the checks below.
		for (int i = 0; i < 50 && !splash.isFinishing(); i++)
			Thread.sleep(100);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Idling the main looper for one second runs the work posted during setup, so the fragment
		// transaction that adds LiveFragment has been carried out before the lookup by tag.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("LiveFragment") instanceof LiveFragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_reconnect).getVisibility());

		SideMenuFragment menu = (SideMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
		ArrayList<String> groups = new ArrayList<String>();
		// Group rows are MenuItem objects whose ssid field holds the group's title, which is why
		// the titles are compared with string resources.
		for (Object item : menu.groupItems)
			groups.add(((MenuItem) item).ssid);
		assertTrue(groups.contains(main.getString(R.string.title_camera_switch_list)));
		assertTrue(groups.contains(main.getString(R.string.title_phone_folder)));
		assertTrue(groups.contains(main.getString(R.string.title_app_settings)));

		main.findViewById(R.id.img_option).performClick();
		settle(main);
		assertTrue(SideMenuFragment.isDrawerOpen());
		// The three back presses must come in this order: the first only closes the open drawer,
		// the second only shows the press-again toast and keeps the screen, and the third finishes
		// it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle(main);
		assertFalse(SideMenuFragment.isDrawerOpen());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.msg_back_again), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	/** Lets the drawer's slide finish: it moves as the window is drawn. */
	static void settle(MainActivity main) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		// Each of the 20 rounds advances the looper by 50 ms and draws the whole window into an
		// offscreen 320x480 bitmap, so the slide gets one second of clock and one frame per step.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			main.getWindow().getDecorView().draw(canvas);
		}
	}
}
