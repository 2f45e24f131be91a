/*
 * Checks the main activity under Robolectric: the defaults and sound it loads at start, the ad
 * request it logs, and the back-key menu's rate and settings items with the intents they start. It
 * also checks that pause ends the touch vibration and that after resume only the new drawing view
 * keeps redrawing. drawView is shared with the other test classes.
 */
package com.alsavio.electricalscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

	static ActivityDraw drawView(ActivityMain main) {
		// Takes the first child of the content frame; the cast fails if the drawing view is not
		// that child.
		return (ActivityDraw) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void startsWithSettingsSoundAndAd() {
		ActivityMain main = Robolectric.setupActivity(ActivityMain.class);

		ActivityDraw draw = drawView(main);
		// With nothing saved, the colour is "blue" and all three switches are on.
		assertEquals("blue", draw.color);
		assertTrue(draw.sound && draw.vibration && draw.bordersEffect);
		// Playing touchSound directly shows its id came from loading R.raw.electricsound.
		main.soundPool.play(main.touchSound, 1f, 1f, 0, 0, 1f);
		assertTrue(shadowOf(main.soundPool).wasResourcePlayed(R.raw.electricsound));
		// A log under the InterstitialAd tag shows that setup asked for an ad.
		assertFalse(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
	}

	@Test
	public void backMenuRatesAndOpensSettings() {
		ActivityMain main = Robolectric.setupActivity(ActivityMain.class);

		main.onBackPressed();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shadow = shadowOf(menu);
		assertEquals("Choose action", shadow.getTitle());
		assertArrayEquals(new CharSequence[] {"Rate this app", "Settings", "Exit"}, shadow.getItems());
		// Item 0 should start the store intent for this package.
		shadow.clickOnItem(0);
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.alsavio.electricalscreen", rate.getDataString());

		// Each back press builds a new menu; item 1 should start ActivityPref.
		main.onBackPressed();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(ActivityPref.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pauseStopsTheVibrationAndResumeRefreshesOnlyTheNewView() {
		// The controller is kept so that pause and resume can be driven later.
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		Vibrator vibrator = (Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE);
		// The touch goes through the decor view, so it reaches the drawing view by normal
		// dispatch.
		controller.get().getWindow().getDecorView().dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		assertTrue(shadowOf(vibrator).isVibrating());

		controller.pause();
		assertFalse(shadowOf(vibrator).isVibrating());

		ActivityDraw old = drawView(controller.get());
		// Resume puts a new drawing view in place of the old one.
		controller.resume();
		ActivityDraw fresh = drawView(controller.get());
		// The first idle runs what resume left pending; the flags are then cleared, so the second
		// 100 ms shows which view still redraws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(old).clearWasInvalidated();
		shadowOf(fresh).clearWasInvalidated();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(shadowOf(old).wasInvalidated());
		assertTrue(shadowOf(fresh).wasInvalidated());
	}
}
