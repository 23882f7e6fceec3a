/*
 * Keeps one Matrix that maps the drawable onto the view. reset fits it centred, touch gestures
 * post-multiply pans and zooms onto it, and applyMatrix then nudges it back so the picture never
 * drifts off the view. A new bitmap or a size change always starts again from the fitted state.
 * zoom and the last finger positions are the only state carried from one touch event to the next.
 */
package com.zenlavik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture, zooms it with two fingers and pans it with one. The public
 * fields give the shown picture's edges in view pixels.
 */
public class FNImageView extends ImageView {
	/**
	 * Upper bound of zoom; together with the lower bound of 1 in onTouchEvent, the picture never
	 * gets smaller than its fitted size.
	 */
	private static final float MAX_ZOOM = 4f;

	/** Left and right edge of the shown picture; imageLeft is 0 and imageRight is viewWidth where an edge meets the view's edge. */
	public float imageLeft, imageRight, imageWidth, viewWidth;
	private final Matrix matrix = new Matrix();
	/**
	 * Zoom relative to the fitted size, kept apart from the matrix so the clamp can be applied
	 * without reading the scale back.
	 */
	private float zoom = 1f;
	/**
	 * A lastDistance of 0 means there is no two-finger baseline yet, so the next pinch move only
	 * records one.
	 */
	private float lastX, lastY, lastDistance;

	public FNImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public FNImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	/** Back to the whole picture fitted and centred in the view. */
	public void reset() {
		Drawable d = getDrawable();
		zoom = 1f;
		matrix.reset();
		// Before layout the width is 0 and the matrix stays identity; the next onSizeChanged
		// refits it.
		if (d != null && d.getIntrinsicWidth() > 0 && getWidth() > 0) {
			matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		// The baseline is taken as the second finger lands, so the first pinch move compares
		// against it instead of jumping.
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDistance = distance(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Panning goes on with a finger that stays down.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			// Clearing the baseline keeps a later pinch from scaling against a distance measured
			// before this finger left.
			lastDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float distance = distance(event);
				if (lastDistance > 0) {
					// Example: at zoom 2, fingers going from 100 to 150 px apart give 3; going
					// from 100 to 300 px gives 6, clamped to 4.
					float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * distance / lastDistance));
					// The step ratio, not the new zoom, is applied around the fingers' midpoint;
					// at either clamp the ratio is 1 and nothing scales.
					matrix.postScale(newZoom / zoom, newZoom / zoom, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					zoom = newZoom;
				}
				lastDistance = distance;
			} else {
				// With one finger, the picture follows that finger's movement since the last
				// event.
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			applyMatrix();
			break;
		default:
			break;
		}
		// Consuming every event, ACTION_DOWN included, is what makes the view receive the rest of
		// the gesture.
		return true;
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** Keeps the picture centred where it is smaller than the view and over the view's edges where it is larger. */
	private void applyMatrix() {
		viewWidth = getWidth();
		Drawable d = getDrawable();
		if (d == null) {
			imageLeft = imageRight = imageWidth = 0;
			setImageMatrix(matrix);
			return;
		}
		// The drawable's bounds, mapped through the matrix, give the picture's current rectangle
		// in view pixels.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		imageWidth = rect.width();
		imageLeft = rect.left;
		imageRight = rect.right;
		// Example: in a view 1000 wide, a picture 600 wide with left 100 gets dx = 200 - 100 =
		// 100, so it ends up spanning 200 to 800.
		if (rect.width() <= viewWidth) {
			dx = (viewWidth - rect.width()) / 2 - rect.left;
			imageLeft = (viewWidth - rect.width()) / 2;
			imageRight = imageLeft + rect.width();
		} else if (rect.left >= 0) {
			// The picture is wider than the view with a gap on the left. Example: with left 50, dx
			// = -50 puts the left edge at 0.
			dx = -rect.left;
			imageLeft = 0;
			imageRight = rect.width();
		} else if (rect.right <= viewWidth) {
			// The picture is wider with a gap on the right, so the right edge moves to viewWidth.
			// When both edges already lie outside the view, dx stays 0 and imageLeft is negative.
			dx = viewWidth - rect.right;
			imageRight = viewWidth;
			imageLeft = viewWidth - rect.width();
		}
		// Vertical placement follows the same three cases using getHeight(), but sets no public
		// fields.
		if (rect.height() <= getHeight())
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		else if (rect.top > 0)
			dy = -rect.top;
		else if (rect.bottom < getHeight())
			dy = getHeight() - rect.bottom;
		// The correction is written into the matrix, so the next gesture starts from the corrected
		// position.
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}
}
