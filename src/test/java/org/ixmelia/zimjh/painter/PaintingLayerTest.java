package org.ixmelia.zimjh.painter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;


import java.io.File;
import java.io.FileOutputStream;

import org.ixmelia.zimjh.R;
import org.ixmelia.zimjh.actBEPBJD;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintingLayerTest {

	private actBEPBJD canvasActivity;
	private activityFLGWAJDLF layer;

	@Before
	public void openLesson() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A white step picture and no ads.
		File lesson = new File(app.getExternalCacheDir(), "assets/app01/lesson01");
		lesson.mkdirs();
		Bitmap white = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		FileOutputStream out = new FileOutputStream(new File(lesson, "step_00.png"));
		white.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		app.getSharedPreferences("Purchase", 0).edit().putBoolean("hideAd", true).commit();

		Intent intent = new Intent(app, actBEPBJD.class)
				.putExtra("appid", 1).putExtra("lessonid", 1).putExtra("title", "Cat");
		canvasActivity = Robolectric.buildActivity(actBEPBJD.class, intent).setup().get();
		layer = (activityFLGWAJDLF) canvasActivity.findViewById(R.id.imgMain);
	}

	private void click(int id) {
		canvasActivity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void stroke() {
		long t = SystemClock.uptimeMillis();
		int y = layer.getHeight() / 2;
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, layer.getWidth() / 2, y, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, layer.getWidth() - 10, y, 0));
	}

	/** The colour drawn at the middle of the stroke's line. */
	private int middle() {
		Bitmap b = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
		layer.draw(new Canvas(b));
		return b.getPixel(layer.getWidth() / 2, layer.getHeight() / 2);
	}

	@Test
	public void paintUndoRedoEraseAndClearChangeThePixels() {
		assertEquals(Color.WHITE, middle());
		// In drag mode a finger moves the picture and paints nothing.
		stroke();
		assertEquals(Color.WHITE, middle());
		click(R.id.btnMagnifier);

		click(R.id.btnDrag);
		stroke();
		assertEquals(Color.BLACK, middle());
		click(R.id.btnUndo);
		assertEquals(Color.WHITE, middle());
		click(R.id.btnRedo);
		assertEquals(Color.BLACK, middle());

		// The eraser takes the paint off and leaves the white picture.
		click(R.id.btnEraser);
		stroke();
		assertEquals(Color.WHITE, middle());
		click(R.id.btnEraser);

		stroke();
		assertEquals(Color.BLACK, middle());
		click(R.id.btnClear);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.WHITE, middle());
		// Nothing is left to redo after a clear.
		click(R.id.btnRedo);
		assertEquals(Color.WHITE, middle());
	}
}
