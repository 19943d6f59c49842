package com.app.ggma.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image to the view and zooms it with a pinch (up to MAX_SCALE) or a
 * double tap (to DOUBLE_TAP_SCALE and back). A zoomed image can be dragged; its edges never move
 * inside the view.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 3f, DOUBLE_TAP_SCALE = 2f;

	private Matrix matrix;
	// Zoom relative to the fitted image
	private float saveScale = 1f;
	private PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		initControl(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl(context);
	}

	private void initControl(Context context) {
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float newScale = Math.max(1f, Math.min(MAX_SCALE, saveScale * factor));
				zoomBy(newScale / saveScale, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (saveScale > 1f) {
					fitImage();
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			// While zoomed, the drag belongs to the image, not to a parent ViewPager.
			getParent().requestDisallowInterceptTouchEvent(saveScale > 1f);
			break;
		case MotionEvent.ACTION_MOVE:
			if (saveScale > 1f && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fixTranslation();
			}
			last.set(event.getX(), event.getY());
			break;
		}
		return true;
	}

	/**
	 * Centres the whole image in the view at the largest scale that shows all of it. Called from
	 * the super constructor too, before matrix exists, and before layout, when there is no size.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		if (matrix == null || drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float imageWidth = drawable.getIntrinsicWidth(), imageHeight = drawable.getIntrinsicHeight();
		float scale = Math.min(getWidth() / imageWidth, getHeight() / imageHeight);
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - imageWidth * scale) / 2, (getHeight() - imageHeight * scale) / 2);
		saveScale = 1f;
		setImageMatrix(matrix);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		saveScale *= factor;
		matrix.postScale(factor, factor, focusX, focusY);
		fixTranslation();
	}

	/**
	 * Centres the image on an axis where it is smaller than the view, otherwise pulls a gap at an
	 * edge back.
	 */
	private void fixTranslation() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private float offset(float start, float end, float viewSize) {
		if (end - start <= viewSize) {
			return (viewSize - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}
}
