/*
 * Drives the drawing view of a freshly set-up main activity with synthetic touches and reads back
 * what one frame painted through Robolectric's canvas shadow. Each test first sets the view's
 * sound, vibration or borders switches. It then checks the number of bolts, that every bolt's path
 * passes exactly through the finger, the vibrator's pattern, and the sound pool's plays and stops.
 * Bolts are counted by taking drawn paths three at a time, so the counts hold only while each bolt
 * paints three paths in a row.
 */
package com.alsavio.electricalscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityDrawTest.StoppingSoundPool.class)
public class ActivityDrawTest {

	/** Robolectric's sound pool does not record stop: this one does. */
	@Implements(SoundPool.class)
	public static class StoppingSoundPool extends ShadowSoundPool {
		/**
		 * Stream ids in call order; the tests only check how many there are.
		 */
		final List<Integer> stopped = new ArrayList<>();

		/**
		 * Robolectric runs this body in place of SoundPool.stop, so each stop is counted instead
		 * of lost.
		 */
		@Implementation
		protected void stop(int streamId) {
			stopped.add(streamId);
		}
	}

	/**
	 * JUnit builds a new instance for each test, so every test gets its own activity and view.
	 */
	private ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
	private ActivityDraw draw = ActivityMainTest.drawView(main);

	private void touch(int action, int x, int y) {
		// Down time, event time and meta state are all 0; the int coordinates widen to floats.
		draw.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Draws one frame; returns each bolt's points, one list a bolt (its glow, glow and core). */
	private List<List<ShadowPath.Point>> frame() {
		Canvas canvas = new Canvas();
		draw.draw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		List<List<ShadowPath.Point>> bolts = new ArrayList<>();
		// Keeps paths 0, 3, 6 and so on, so 24 drawn paths give 8 bolts; a count that is not a
		// multiple of three still adds a last, partial bolt.
		for (int i = 0; i < shadow.getPathPaintHistoryCount(); i += 3) {
			bolts.add(shadowOf(shadow.getDrawnPath(i)).getPoints());
		}
		return bolts;
	}

	private static boolean passes(List<ShadowPath.Point> bolt, int x, int y) {
		for (ShadowPath.Point p : bolt) {
			// An exact float match, so a point must land on the very pixel.
			if (p.getX() == x && p.getY() == y) return true;
		}
		return false;
	}

	private static void assertAllMeet(List<List<ShadowPath.Point>> bolts, int x, int y) {
		for (List<ShadowPath.Point> bolt : bolts) {
			assertTrue(bolt + " misses " + x + "," + y, passes(bolt, x, y));
		}
	}

	@Test
	public void touchDrawsBoltsToTheFingerWithSoundAndVibration() {
		draw.bordersEffect = false;
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		StoppingSoundPool sounds = Shadow.extract(main.soundPool);

		touch(MotionEvent.ACTION_DOWN, 120, 200);
		List<List<ShadowPath.Point>> bolts = frame();
		assertEquals(8, bolts.size());
		assertAllMeet(bolts, 120, 200);
		assertTrue(shadowOf(vibrator).isVibrating());
		// No delay, a 10 ms buzz, a 100 ms pause; repeat index 1 loops back to the buzz.
		assertArrayEquals(new long[] {0, 10, 100}, shadowOf(vibrator).getPattern());
		assertEquals(1, shadowOf(vibrator).getRepeat());
		// Loop -1 makes the touch sound repeat until it is stopped.
		assertEquals(-1, sounds.getResourcePlaybacks(R.raw.electricsound).get(0).loop);

		touch(MotionEvent.ACTION_MOVE, 60, 300);
		bolts = frame();
		assertEquals(8, bolts.size());
		assertAllMeet(bolts, 60, 300);

		touch(MotionEvent.ACTION_UP, 60, 300);
		assertEquals(0, frame().size());
		assertFalse(shadowOf(vibrator).isVibrating());
		// Lifting the finger stopped one stream.
		assertEquals(1, sounds.stopped.size());

		// A cancelled gesture ends the touch as an up does.
		touch(MotionEvent.ACTION_DOWN, 60, 300);
		touch(MotionEvent.ACTION_CANCEL, 60, 300);
		assertEquals(0, frame().size());
		assertFalse(shadowOf(vibrator).isVibrating());
		// The cancel adds a second stop to the one from the up.
		assertEquals(2, sounds.stopped.size());
	}

	@Test
	public void touchWithSoundAndVibrationOffStaysSilent() {
		// Both are switched off before the touch, so the down must neither play nor vibrate.
		draw.sound = false;
		draw.vibration = false;
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);

		touch(MotionEvent.ACTION_DOWN, 120, 200);
		assertFalse(shadowOf(vibrator).isVibrating());
		assertTrue(shadowOf(main.soundPool).getResourcePlaybacks(R.raw.electricsound).isEmpty());
	}

	@Test
	public void bordersAreDrawnOnEveryFrameOnlyWhenOn() {
		int right = ActivityStruc.screenWidth;
		// Two frames show the borders are redrawn each frame, not only on the first.
		for (int i = 0; i < 2; i++) {
			List<List<ShadowPath.Point>> bolts = frame();
			assertEquals(4, bolts.size());
			// The first border bolt runs from just off the top-left corner, at -1,-1, to the right
			// edge at y 0.
			assertTrue(passes(bolts.get(0), -1, -1) && passes(bolts.get(0), right, 0));
		}
		draw.bordersEffect = false;
		// With no touch and borders off, the frame draws nothing.
		assertEquals(0, frame().size());
	}

	@Test
	public void touchOnTheEdgesDrawsBoltsToTheFinger() {
		draw.bordersEffect = false;
		// x 0 sits on the left edge of the screen.
		touch(MotionEvent.ACTION_DOWN, 0, 200);
		List<List<ShadowPath.Point>> bolts = frame();
		assertEquals(8, bolts.size());
		assertAllMeet(bolts, 0, 200);

		// Top row, 3 px left of the top-right corner: that bolt has no height.
		int x = ActivityStruc.screenWidth - 3;
		touch(MotionEvent.ACTION_MOVE, x, 0);
		assertAllMeet(frame(), x, 0);
	}
}
