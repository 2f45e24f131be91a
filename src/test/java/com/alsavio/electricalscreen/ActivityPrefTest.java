/*
 * Runs the preference screen beside a live main activity and picks a colour and the borders
 * switch. It checks the summary, the values stored in the named preferences file, and that main,
 * after pause and resume, draws with the new glow and with borders off. A stored colour the app
 * does not know is checked to keep the blue glow.
 */
package com.alsavio.electricalscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityPrefTest {

	/**
	 * Rows of the preference list: 0 is the colour list and 3 the borders switch.
	 */
	private static final int COLOR = 0, BORDERS = 3;

	private SharedPreferences named(Context context) {
		return context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE);
	}

	/** The glow colour of the first bolt that main's view draws while touched. */
	private int glowColor(ActivityMain main) {
		ActivityDraw draw = ActivityMainTest.drawView(main);
		// A down touch makes the frame draw bolts; path 0 is the first bolt's glow.
		draw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		Canvas canvas = new Canvas();
		draw.draw(canvas);
		return shadowOf(canvas).getDrawnPathPaint(0).getColor();
	}

	@Test
	public void picksAreSavedAndShownInTheDrawingOnReturn() {
		ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityPref pref = Robolectric.setupActivity(ActivityPref.class);
		Preference color = pref.findPreference(pref.getString(R.string.preference_color));
		assertEquals("blue", color.getSummary());

		shadowOf(pref.getListView()).performItemClick(COLOR);
		// The idle lets the colour dialog show before it is fetched; item 1 is red.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Running the main looper applies the pick before the borders row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		// The click turns borders from its default of on to off.
		shadowOf(pref.getListView()).performItemClick(BORDERS);
		assertEquals("red", color.getSummary());
		assertEquals("red", named(pref).getString(pref.getString(R.string.preference_color), null));
		assertFalse(named(pref).getBoolean(pref.getString(R.string.preference_borders_effect), true));

		// Pause then resume makes main reread the saved picks.
		main.pause().resume();
		assertEquals(0x77ff6f6f, glowColor(main.get()));
		assertFalse(ActivityMainTest.drawView(main.get()).bordersEffect);
	}

	@Test
	public void unknownColorKeepsTheBlueGlow() {
		Context context = RuntimeEnvironment.getApplication();
		named(context).edit().putString(context.getString(R.string.preference_color), "purple").commit();
		// "purple" is not a known colour, so the glow keeps the default blue, alpha 0x77.
		assertEquals(0x77a6e3ff, glowColor(Robolectric.setupActivity(ActivityMain.class)));
	}
}
