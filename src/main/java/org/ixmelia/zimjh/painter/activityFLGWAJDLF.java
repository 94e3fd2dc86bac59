/*
 * Draws the drawable and the user's strokes through one matrix: it fits the picture centred in the
 * view, then applies the user's pan and zoom. The strokes go into a separate layer, so eraser
 * strokes only clear paint. Touches go either to dragTouch, which changes the zoom matrix, or to
 * the painting branch. That branch maps screen points back through the inverse matrix into a Path,
 * which becomes a Stroke on release. Undo and Redo move strokes between two stacks, and every new
 * stroke empties the redo stack. Colour and width are copied from mPaint into each Stroke, so
 * later changes leave earlier strokes as they were.
 */
package org.ixmelia.zimjh.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows a step picture with a painting layer over it. In edit mode a finger paints strokes (or
 * erases paint in eraser mode, never the picture); in drag mode it pans, and two fingers zoom.
 * Strokes are kept in picture coordinates, so they follow the picture when it is moved.
 */
public class activityFLGWAJDLF extends ImageView {

	/**
	 * The current brush; only its colour and width are read when a stroke is made.
	 */
	public Paint mPaint;
	/**
	 * Strokes in drawing order; the last one is the first to be undone.
	 */
	private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
	/**
	 * Redo stack, with the most recently undone stroke at its end.
	 */
	private final ArrayList<Stroke> undone = new ArrayList<Stroke>();
	/**
	 * The user's pan and zoom, in view coordinates, applied after the fit.
	 */
	private final Matrix zoom = new Matrix();
	/**
	 * drawPaint and eraserPaint are shared by all strokes and restyled for each one in drawStroke.
	 */
	private final Paint drawPaint = new Paint();
	private final Paint eraserPaint = new Paint();
	/**
	 * Starts in drag mode, so touches pan until editMode() is called.
	 */
	private boolean drag = true;
	private boolean erase = false;
	private Path path;
	/**
	 * startX and startY are the screen point of the last down; lastX and lastY are the previous
	 * pointer position for panning; lastDistance is the previous spacing of two fingers.
	 */
	private float startX, startY, lastX, lastY, lastDistance;
	private boolean moved;

	public activityFLGWAJDLF(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xFF000000);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// Widths are in picture units because strokes are drawn under the picture matrix, so at a
		// fit scale of 0.5 a width of 24 shows as 12 screen pixels.
		mPaint.setStrokeWidth(24);
		drawPaint.set(mPaint);
		eraserPaint.set(mPaint);
		// CLEAR makes the covered pixels of the stroke layer transparent.
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	/** The picture fitted into the view, then moved and zoomed by the user. */
	private Matrix getPictureMatrix() {
		Matrix m = new Matrix();
		Drawable d = getDrawable();
		// Without a drawable or a known size, only the zoom applies. A 1000x500 picture in a
		// 500x500 view is scaled by 0.5 and shifted down 125 to centre it.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0)
			m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		m.postConcat(zoom);
		return m;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.concat(getPictureMatrix());
		Drawable d = getDrawable();
		if (d != null) {
			// Bounds are the intrinsic size because the matrix already does all scaling; this puts
			// the picture in the same coordinates as the strokes.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			d.draw(canvas);
		}
		// Strokes go to a layer of their own, so clearing paint there leaves the picture intact.
		int layer = canvas.saveLayer(null, null);
		for (Stroke s : strokes)
			drawStroke(canvas, s);
		// The stroke still being drawn is shown with the current settings on each frame before it
		// is stored.
		if (path != null)
			drawStroke(canvas, new Stroke(path, mPaint.getColor(), mPaint.getStrokeWidth(), erase));
		canvas.restoreToCount(layer);
		canvas.restore();
	}

	private void drawStroke(Canvas canvas, Stroke s) {
		Paint p = s.erase ? eraserPaint : drawPaint;
		p.setColor(s.color);
		p.setStrokeWidth(s.width);
		// A tap stores a point, which the round cap draws as a dot as wide as the stroke.
		if (s.isPath())
			canvas.drawPath(s.path, p);
		else
			canvas.drawPoint(s.point.x, s.point.y, p);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (drag)
			return dragTouch(event);
		// Strokes are stored in picture coordinates so that later pans and zooms move them with
		// the picture; if the matrix cannot be inverted, inverse stays the identity.
		Matrix inverse = new Matrix();
		getPictureMatrix().invert(inverse);
		float[] pt = { event.getX(), event.getY() };
		inverse.mapPoints(pt);
		// getAction() is not masked here, so down and up events of a second finger match no case.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path = new Path();
			path.moveTo(pt[0], pt[1]);
			// The tap-versus-drag test uses screen pixels, not picture units.
			startX = event.getX();
			startY = event.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (path == null) break;
			path.lineTo(pt[0], pt[1]);
			// A move of more than 2 pixels on either axis from the down point marks a drag, and it
			// stays marked.
			moved |= Math.abs(event.getX() - startX) > 2 || Math.abs(event.getY() - startY) > 2;
			break;
		case MotionEvent.ACTION_UP:
			if (path == null) break;
			// Without movement, the release point becomes a single dot.
			if (moved) {
				path.lineTo(pt[0], pt[1]);
				strokes.add(new Stroke(path, mPaint.getColor(), mPaint.getStrokeWidth(), erase));
			} else
				strokes.add(new Stroke(new Point((int) pt[0], (int) pt[1]), mPaint.getColor(), mPaint.getStrokeWidth(), erase));
			// A new stroke ends the redo history.
			undone.clear();
			// Clearing path means a MOVE or UP that arrives without a DOWN is ignored.
			path = null;
			break;
		}
		invalidate();
		return true;
	}

	private boolean dragTouch(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Spacing at the second finger's down is the base for the first zoom ratio.
			lastDistance = distance(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float d = distance(event);
				// Fingers moving from 100 to 150 pixels apart scale by 1.5 about their midpoint; a
				// zero spacing is skipped to avoid dividing by zero.
				if (lastDistance > 0 && d > 0)
					zoom.postScale(d / lastDistance, d / lastDistance,
							(event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				lastDistance = d;
			} else {
				// One finger pans by the distance moved since the previous event.
				zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
			}
			// These are pointer 0's coordinates and are updated during a pinch too, so panning
			// resumes without a jump.
			lastX = event.getX();
			lastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left down goes on panning from where it is.
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stay);
			lastY = event.getY(stay);
			break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		// Only pointers 0 and 1 are measured; any further fingers are ignored.
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	public void Undo() {
		if (!strokes.isEmpty()) {
			// Each call moves one stroke onto the redo stack; with no strokes it does nothing.
			undone.add(strokes.remove(strokes.size() - 1));
			invalidate();
		}
	}

	public void Redo() {
		if (!undone.isEmpty()) {
			strokes.add(undone.remove(undone.size() - 1));
			invalidate();
		}
	}

	/**
	 * Both stacks are emptied, so a clear cannot be undone or redone.
	 */
	public void clear() {
		strokes.clear();
		undone.clear();
		invalidate();
	}

	/**
	 * Only the user's pan and zoom are dropped; the fit to the view remains.
	 */
	public void resetMatrix() {
		zoom.reset();
		invalidate();
	}

	/**
	 * Affects only strokes begun after the call.
	 */
	public void setWidht(int width) {
		mPaint.setStrokeWidth(width);
	}

	public void colorChanged(int color) {
		mPaint.setColor(color);
	}

	/**
	 * Drag/edit and paint/eraser are independent flags; the eraser applies only in edit mode.
	 */
	public void dragMode() {
		drag = true;
	}

	public void editMode() {
		drag = false;
	}

	public void paintMode() {
		erase = false;
	}

	public void eraserMode() {
		erase = true;
	}
}
