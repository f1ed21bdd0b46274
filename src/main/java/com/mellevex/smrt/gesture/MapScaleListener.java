/*
 * Turns pinch gestures from a ScaleGestureDetector into zoom steps on a Viewport, then copies the
 * viewport's resulting scale onto a PhotoView. Gesture begin opens a scroll at the focus point,
 * each scale event zooms about the current focus, and gesture end closes the scroll.
 */
package com.mellevex.smrt.gesture;

import android.view.ScaleGestureDetector;

import com.android.gallery3d.ui.PhotoView;
import com.android.gallery3d.ui.Viewport;

public class MapScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private PhotoView pane;
    private Viewport zoomController;

    public MapScaleListener(PhotoView pane, Viewport zoomController) {
        this.pane = pane;
        this.zoomController = zoomController;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        // Pushes the factor further from 1 in its own direction: 1.1 becomes about 1.1077 and 0.9
        // becomes about 0.8937, while exactly 1 takes the else branch and becomes about 0.993.
        if (factor > 1f) {
            factor = 1.007f * factor;
        } else {
            factor = factor / 1.007f;
        }
        // NaN or infinite factors skip the zoom entirely; true is returned either way.
        if (!Float.isNaN(factor) && !Float.isInfinite(factor)) {
            this.zoomController.zoomAtPoint(factor, detector.getFocusX(), detector.getFocusY());
            // The pane takes the scale the viewport reports after zooming, not the factor itself.
            this.pane.setScale(this.zoomController.getScale());
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        this.zoomController.startScroll(detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        this.zoomController.endScroll();
    }

}
