/*
 * Keeps a position from 0 to 1, set by touch, and combines it with the hue sent by the wheel into
 * a colour. Left of the middle, saturation rises at full value; right of it, value falls at full
 * saturation. Each touch redraws the bar and the linked wheel, and a release asks the wheel to
 * report the colour.
 */
package org.ixmelia.zimjh.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Saturation/value bar for the colour wheel: from white on the left through the wheel's pure hue
 * in the middle to black on the right.
 */
public class classAXHAADWWL extends View {

	private actOGVW picker;
	/**
	 * Hue in degrees, as set by the wheel.
	 */
	private float hue = 0;
	/** 0 is white, 0.5 the pure hue, 1 black. */
	private float position = 0.5f;
	private final Paint barPaint = new Paint();
	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public classAXHAADWWL(Context context, AttributeSet attrs) {
		super(context, attrs);
		markPaint.setStyle(Paint.Style.STROKE);
		markPaint.setStrokeWidth(3);
	}

	void setPicker(actOGVW picker) {
		this.picker = picker;
	}

	void setHue(float hue) {
		this.hue = hue;
		invalidate();
	}

	/**
	 * Position 0.25 gives saturation 0.5 at value 1; position 0.75 gives full saturation at value
	 * 0.5.
	 */
	int getColor() {
		if (position <= 0.5f)
			return Color.HSVToColor(new float[] { hue, position * 2, 1 });
		return Color.HSVToColor(new float[] { hue, 1, (1 - position) * 2 });
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int pure = Color.HSVToColor(new float[] { hue, 1, 1 });
		barPaint.setShader(new LinearGradient(0, 0, getWidth(), 0,
				new int[] { Color.WHITE, pure, Color.BLACK }, null, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, getWidth(), getHeight(), barPaint);
		float x = position * getWidth();
		// Black on the light half and white on the dark half keep the marker visible.
		markPaint.setColor(position < 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawRect(x - 3, 1, x + 3, getHeight() - 1, markPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A finger beyond either end is clamped, so x = 1.5 × width gives position 1, which is
		// black.
		position = Math.max(0, Math.min(1, event.getX() / getWidth()));
		invalidate();
		if (picker != null) {
			picker.invalidate();
			if (event.getAction() == MotionEvent.ACTION_UP)
				picker.colorPicked();
		}
		return true;
	}
}
