package com.bralerex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image starts fitted to the view and can be pinch-zoomed (up to four times the
 * fitted size) and panned with one finger; the image is kept centred when smaller than the view
 * and kept covering it when larger.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private Matrix matrix = new Matrix();
	/** Zoom relative to the fitted size, from 1 to MAX_SCALE. */
	private float saveScale = 1f;
	private PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float newScale = saveScale * detector.getScaleFactor();
						// Keeps the total zoom within 1 to MAX_SCALE. The matrix then gets only
						// the change: at 3.5 with a gesture factor of 1.5, the zoom clamps to 4
						// and factor = 4 / 3.5, about 1.14.
						newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
						float factor = newScale / saveScale;
						saveScale = newScale;
						matrix.postScale(factor, factor, detector.getFocusX(),
								detector.getFocusY());
						// Scaling about the focus point can open a gap at an edge, so the
						// translation is corrected before the matrix is applied.
						fixTranslation();
						setImageMatrix(matrix);
						return true;
					}
				});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Scales the image to fit inside the view, centred, and resets the zoom.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		// Waits until the view has a size and the drawable has intrinsic dimensions; a 0 here
		// would make the scale below divide by zero. onSizeChanged calls again once the view is
		// laid out.
		if (drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = drawable.getIntrinsicWidth();
		float dh = drawable.getIntrinsicHeight();
		// Example: a 1000x500 image in a 500x500 view gets scale 0.5, draws 500x250 and is shifted
		// down by 125.
		float scale = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - dw * scale) / 2,
				(getHeight() - dh * scale) / 2);
		// The matrix was just rebuilt, so the zoom starts again at the fitted size.
		saveScale = 1f;
		setImageMatrix(matrix);
	}

	/**
	 * Centres the image on an axis where it is smaller than the view; otherwise stops it from
	 * leaving a gap at either edge.
	 */
	private void fixTranslation() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// The drawable's bounds mapped through the matrix give the image's rectangle on screen.
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0;
		float dy = 0;
		if (rect.width() <= getWidth()) {
			// The gap is split evenly: the left edge moves to half the spare width.
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Fed first, so isInProgress is current when ACTION_MOVE is handled below.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Carry on panning from the finger that stays down.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(remaining), event.getY(remaining));
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress()) {
				// getX and getY without an index read pointer 0.
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fixTranslation();
				setImageMatrix(matrix);
			}
			// Updated during scaling too, so panning resumes from where the finger is, without a
			// jump.
			last.set(event.getX(), event.getY());
			break;
		}
		// Claims every event, so the view keeps getting the rest of the gesture.
		return true;
	}
}
