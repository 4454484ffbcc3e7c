package garverio.app.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image into the view and lets the user zoom it with two fingers (up to
 * four times) and drag the zoomed image around.
 */
public class TouchImageView extends ImageView {

	/**
	 * Limit on zoom, not on the matrix scale: 4 means four times the fitted size.
	 */
	private static final float MAX_ZOOM = 4f;

	private ScaleGestureDetector scaleDetector;
	private PointF last = new PointF();
	/**
	 * Zoom relative to the fitted image, between 1 and MAX_ZOOM.
	 */
	private float zoom = 1f;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The pinch is clamped to the range 1 to MAX_ZOOM. Example: at zoom 3.5 a pinch
				// factor of 1.5 gives newZoom 4.
				float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
				// Only the clamped change goes into the matrix: 4 / 3.5 ≈ 1.14 in the example. At
				// a limit the factor is 1 and the image stays put.
				float factor = newZoom / zoom;
				zoom = newZoom;
				Matrix m = new Matrix(getImageMatrix());
				m.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix(m);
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

	/**
	 * Shows the whole image centred in the view and resets the zoom.
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		// Before layout the view is 0 by 0, and drawables without an intrinsic size report -1.
		// Either would give a zero or negative scale.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
		// The smaller ratio fits the whole image. Example: a 1000×500 view and a 2000×2000 image
		// give 0.25, and the image is drawn 500×500.
		float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		// The leftover space is split on both sides: (250, 0) in the example.
		m.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2, (getHeight() - d.getIntrinsicHeight() * scale) / 2);
		// Reset together with the matrix so that zoom keeps describing the current matrix.
		zoom = 1f;
		setImageMatrix(m);
	}

	/**
	 * Keeps the image centred along an axis where it is smaller than the view, and without a gap
	 * at the edges where it is larger, then shows it with m.
	 */
	private void applyMatrix(Matrix m) {
		Drawable d = getDrawable();
		if (d == null) return;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// Bounds of the drawable in view coordinates after m.
		m.mapRect(r);
		m.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
		setImageMatrix(m);
	}

	/**
	 * Returns the shift for one axis. A 600 px image at 200..800 in a 1000 px view gets 0. A
	 * larger image at 50..1250 gets -50.
	 */
	private static float offset(float start, float end, float size) {
		if (end - start <= size) return (size - (end - start)) / 2 - start;
		if (start > 0) return -start;
		if (end < size) return size - end;
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Fed first, so isInProgress below already reflects this event.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Continue the drag from the finger that stays down.
				int index = event.getActionIndex() == 0 ? 1 : 0;
				last.set(event.getX(index), event.getY(index));
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag moves the image only with one finger down. Otherwise a pinch would also
				// pan it.
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					Matrix m = new Matrix(getImageMatrix());
					m.postTranslate(event.getX() - last.x, event.getY() - last.y);
					applyMatrix(m);
				}
				// Updated on every move, even during a pinch, so the first drag step afterwards
				// does not jump.
				last.set(event.getX(), event.getY());
				break;
		}
		// Claiming every event keeps the MOVE and POINTER_UP events coming.
		return true;
	}
}
