/*
 * Robolectric test of the splash screen: it starts StartActivity, checks that the logo view is
 * visible and has an image, then calls onKeyDown with back presses and checks the toast text and
 * the finishing state after each.
 */
package com.zenlavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenlavik.eeyelog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	@Test
	public void splashShowsLogoAndLeavesOnSecondBack() throws InterruptedException {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		ImageView logo = activity.findViewById(R.id.logo);
		assertEquals(View.VISIBLE, logo.getVisibility());
		assertTrue(logo.getDrawable() != null);

		// The first press only shows the msg_back_again toast, and the activity must not be
		// finishing yet.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(activity.getString(R.string.msg_back_again), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// The first press counts for 2 s only.
		Thread.sleep(2500);
		// The window has passed, so this press counts as a first press again; the next press comes
		// at once and finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
