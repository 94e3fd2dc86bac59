package org.ixmelia.zimjh.painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.ixmelia.zimjh.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {

	private final int[] picked = { 0 };

	private ColorPickerDialog open() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ColorPickerDialog dialog = new ColorPickerDialog(activity, new ColorPickerDialog.OnColorChangedListener() {
			public void colorChanged(int color) {
				picked[0] = color;
			}
		}, Color.BLUE);
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void touchOnTheRingPicksThatHueAndCloses() {
		ColorPickerDialog dialog = open();
		View wheel = dialog.findViewById(R.id.picker);
		assertTrue(wheel.getWidth() > 0);
		// The right edge of the ring is hue 0, red; the bar starts at the pure hue.
		float x = wheel.getWidth() - 2, y = wheel.getHeight() / 2f;
		touch(wheel, MotionEvent.ACTION_DOWN, x, y);
		touch(wheel, MotionEvent.ACTION_UP, x, y);
		assertEquals(Color.RED, picked[0]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void touchOnTheBarShadesTheHueAndCloses() {
		ColorPickerDialog dialog = open();
		View wheel = dialog.findViewById(R.id.picker);
		View bar = dialog.findViewById(R.id.svbar);
		// The bottom of the ring is a quarter turn clockwise: hue 90.
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() - 2;
		touch(wheel, MotionEvent.ACTION_DOWN, x, y);
		touch(wheel, MotionEvent.ACTION_MOVE, x, y);
		assertTrue(dialog.isShowing());
		// A touch inside the ring picks nothing.
		assertFalse(wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				wheel.getWidth() / 2f, wheel.getHeight() / 2f, 0)));
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.75f, 5);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.75f, 5);
		float[] hsv = new float[3];
		Color.colorToHSV(picked[0], hsv);
		assertEquals(90, hsv[0], 2);
		assertEquals(0.5, hsv[2], 0.02);
		assertFalse(dialog.isShowing());
	}
}
