/*
 * Takes over the touch handling of an image view to add pinch zoom and a single-tap callback. The
 * scale detector grows or shrinks one shared matrix around the pinch centre and applies it to the
 * view. The tap detector reports confirmed single taps. update() drops the zoom so that a new
 * picture is shown fitted again.
 */
package com.renvevik.android.widget;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch zoom and tap for a previewed picture.
 */
public class PhotoViewAttacher {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    /**
     * Accumulates every pinch step since the last update(), and takes effect only while the view
     * is in MATRIX mode.
     */
    private final Matrix matrix = new Matrix();
    private OnViewTapListener tapListener;

    public PhotoViewAttacher(final ImageView imageView) {
        this.imageView = imageView;
        final ScaleGestureDetector scale = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // On the first pinch after a fit, the matrix starts from the one the
                        // fitting scale type produced, so the picture does not jump when the mode
                        // switches to MATRIX.
                        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
                            matrix.set(imageView.getImageMatrix());
                            imageView.setScaleType(ImageView.ScaleType.MATRIX);
                        }
                        // Scale factors multiply: two steps of 1.1 give 1.21 times, centred on the
                        // fingers' focus point, with no minimum or maximum.
                        matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                                detector.getFocusX(), detector.getFocusY());
                        imageView.setImageMatrix(matrix);
                        return true;
                    }
                });
        final GestureDetector taps = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap arrives only once a double tap can no longer follow. x
                // and y are in the view's coordinates.
                if (tapListener != null) tapListener.onViewTap(imageView, e.getX(), e.getY());
                return true;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see every event. Returning true consumes the whole gesture, so a
                // click listener on the view gets no taps.
                scale.onTouchEvent(event);
                taps.onTouchEvent(event);
                return true;
            }
        });
    }

    /** Shows the (new) picture whole again. */
    public void update() {
        // Resetting the matrix makes the next pinch start from the fitted image, and FIT_CENTER
        // replaces MATRIX so the view fits the picture again.
        matrix.reset();
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.tapListener = listener;
    }
}
