package com.pelvafen.app.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image to the view and lets the user zoom it with a pinch (up to
 * MAX_ZOOM times) and pan it with a drag. A double tap returns to the fitted size; a single tap
 * is a click, so click listeners still work.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix imageMatrix = new Matrix();
    /**
     * Reused by zoomBy, so a pinch allocates nothing per step.
     */
    private final float[] values = new float[9];
    /**
     * The scale at which the whole image fits the view; zoom is relative to it.
     */
    private float fitScale = 1f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // setImageMatrix only takes effect under the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        setClickable(true);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Without true here the detector drops the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distance is the last position minus the new one, so it is negated for the
                // image to follow the finger.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once a double tap is ruled out, so a double tap never also clicks.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                fitImage();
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
        // Any size change discards the zoom and pan and fits the image again.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // No panning while a pinch is in progress, so two fingers do not also drag the image.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always true, so the view keeps receiving the gesture's later events.
        return true;
    }

    /**
     * Scales the image to fit the view, keeping its proportions, and centres it.
     */
    private void fitImage() {
        // The superclass constructor sets the drawable before this class is initialised.
        if (imageMatrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        imageMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int imageWidth = drawable.getIntrinsicWidth();
            int imageHeight = drawable.getIntrinsicHeight();
            // For example, a 1080x1920 view and a 2000x1000 image give a scale of 0.54: the image
            // is drawn 1080x540 and moved 690 down to centre it.
            fitScale = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
            imageMatrix.postScale(fitScale, fitScale);
            imageMatrix.postTranslate((viewWidth - imageWidth * fitScale) / 2f,
                    (viewHeight - imageHeight * fitScale) / 2f);
        } else {
            // Drawables with no intrinsic size report -1; then no scaling is applied.
            fitScale = 1f;
        }
        setImageMatrix(imageMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        imageMatrix.getValues(values);
        // Scales are only ever applied uniformly, so MSCALE_X is the whole zoom.
        float current = values[Matrix.MSCALE_X];
        // With fitScale 0.5, the zoom stays between 0.5 and 2.0.
        float target = Math.max(fitScale, Math.min(current * factor, fitScale * MAX_ZOOM));
        // A zero scale would make the division below fail.
        if (current > 0) {
            float applied = target / current;
            // Scaling about the pinch focus keeps the point between the fingers still.
            imageMatrix.postScale(applied, applied, focusX, focusY);
            keepInBounds();
        }
    }

    /**
     * An image smaller than the view stays centred on that axis; a larger one may not be dragged
     * so far that a gap opens at its edge.
     */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            setImageMatrix(imageMatrix);
            return;
        }
        // The image's bounds in view coordinates under the current matrix.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(rect);
        float dx = correction(rect.left, rect.right, getWidth());
        float dy = correction(rect.top, rect.bottom, getHeight());
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    /**
     * For example, in a view 1000 wide, an image from 100 to 700 is smaller, so it moves 100 to
     * span 200 to 800. A larger image starting at 50 moves -50 to meet the left edge.
     */
    private static float correction(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
