// Stand-in for the gallery3d GL root view: a plain android.view.View that lays out, draws (on its
// Canvas, no OpenGL) and passes touches to its content pane of LayeredView layers.
package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GLRootView extends View {

    private LayeredView contentPane;
    private boolean paused;

    public GLRootView(Context context) {
        super(context);
    }

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Only a surface view has a z order of its own; this view keeps its place among siblings. */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    /** While paused no frame is drawn. */
    public void onPause() {
        paused = true;
    }

    /**
     * Shows the given layer tree, laid out over the whole view.
     */
    public void setContentPane(LayeredView content) {
        if (contentPane == content) {
            return;
        }
        if (contentPane != null) {
            contentPane.setRootView(null);
        }
        contentPane = content;
        if (content != null) {
            content.setRootView(this);
            if (getWidth() > 0 && getHeight() > 0) {
                content.layout(0, 0, getWidth(), getHeight());
            }
        }
        requestLayout();
        invalidate();
    }

    /** Asks for a new frame; may be called from any thread. */
    public void requestRender() {
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (contentPane != null) {
            contentPane.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (contentPane != null && !paused) {
            contentPane.render(new RenderCanvas(canvas));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (contentPane != null) {
            contentPane.dispatchTouchEvent(event);
        }
        return true;
    }
}
