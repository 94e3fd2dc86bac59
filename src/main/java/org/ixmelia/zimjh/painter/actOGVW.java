package org.ixmelia.zimjh.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: a hue ring around a centre that shows the old colour on its left half and the
 * picked one on its right. Lifting the finger from the ring reports the picked colour; a linked
 * saturation/value bar shades it.
 */
public class actOGVW extends View {

	private ColorPickerDialog.OnColorChangedListener listener;
	private classAXHAADWWL svBar;
	private float hue = 0;
	private int oldCenterColor = Color.BLACK;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Set on ACTION_DOWN and kept for the whole gesture, so a drag that starts in the centre never
	 * changes the hue.
	 */
	private boolean onRing;

	public actOGVW(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
	}

	public void setOnColorChangedListener(ColorPickerDialog.OnColorChangedListener listener) {
		this.listener = listener;
	}

	public void setOldCenterColor(int color) {
		oldCenterColor = color;
		invalidate();
	}

	public void addSVBar(classAXHAADWWL bar) {
		svBar = bar;
		bar.setPicker(this);
		bar.setHue(hue);
	}

	public int getColor() {
		if (svBar == null)
			return Color.HSVToColor(new float[] { hue, 1, 1 });
		return svBar.getColor();
	}

	/** Called by the bar when the finger leaves it. */
	void colorPicked() {
		invalidate();
		if (listener != null)
			listener.colorChanged(getColor());
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
		// The stroke is centred on the circle, so radius r - ring/2 puts its outer edge at r. With
		// r = 100 the ring covers 80 to 100.
		float ring = r * 0.2f;
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++)
			hues[i] = Color.HSVToColor(new float[] { (i * 60) % 360, 1, 1 });
		ringPaint.setShader(new SweepGradient(cx, cy, hues, null));
		ringPaint.setStrokeWidth(ring);
		canvas.drawCircle(cx, cy, r - ring / 2, ringPaint);

		RectF center = new RectF(cx - r * 0.45f, cy - r * 0.45f, cx + r * 0.45f, cy + r * 0.45f);
		centerPaint.setColor(oldCenterColor);
		canvas.drawArc(center, 90, 180, true, centerPaint);
		centerPaint.setColor(getColor());
		canvas.drawArc(center, 270, 180, true, centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a touch on the ring picks a hue.
			onRing = Math.hypot(dx, dy) >= radius() * 0.6f;
			if (!onRing)
				return false;
		// ACTION_DOWN falls through, so the first touch sets the hue at once.
		case MotionEvent.ACTION_MOVE:
			if (!onRing)
				return false;
			// The sweep starts at 3 o'clock and runs clockwise, as the screen's y axis points down.
			hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
			if (svBar != null)
				svBar.setHue(hue);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (!onRing)
				return false;
			onRing = false;
			colorPicked();
			return true;
		}
		return false;
	}
}
