// Stand-in for the gallery3d GL view node: a small scene graph of layers drawn by GLRootView on a
// plain Canvas. Layout, drawing order and touch dispatch (with the offset to each child's bounds)
// work for real.
package com.android.gallery3d.ui;

import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;

public class LayeredView {

    private final Rect bounds = new Rect();
    private final ArrayList<LayeredView> children = new ArrayList<LayeredView>();
    private LayeredView parent;
    private GLRootView root;
    // Child that took the current touch at its down event, if any.
    private LayeredView touchTarget;

    public LayeredView() {
    }

    /**
     * Children are drawn in the order added and offered touches in reverse order.
     */
    public void addChild(LayeredView child) {
        if (child.parent != null) {
            throw new IllegalStateException("the layer already has a parent");
        }
        child.parent = this;
        children.add(child);
        invalidate();
    }

    void setRootView(GLRootView rootView) {
        root = rootView;
    }

    private GLRootView getRootView() {
        LayeredView view = this;
        while (view.parent != null) {
            view = view.parent;
        }
        return view.root;
    }

    /**
     * Bounds are relative to the parent layer. onLayout gets them too, with changed true when
     * they differ from the previous ones.
     */
    public void layout(int left, int top, int right, int bottom) {
        boolean changed = bounds.left != left || bounds.top != top
                || bounds.right != right || bounds.bottom != bottom;
        bounds.set(left, top, right, bottom);
        onLayout(changed, left, top, right, bottom);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public int getWidth() {
        return bounds.width();
    }

    public int getHeight() {
        return bounds.height();
    }

    /**
     * Asks the root view for a new frame; does nothing while the layer is not attached.
     */
    public void invalidate() {
        GLRootView rootView = getRootView();
        if (rootView != null) {
            rootView.requestRender();
        }
    }

    /** Draws this layer with the canvas origin at its top-left corner. */
    public void render(RenderCanvas canvas) {
        onDraw(canvas);
    }

    /**
     * Draws the background, then every child moved to its bounds.
     */
    protected void onDraw(RenderCanvas canvas) {
        onDrawBackground(canvas);
        for (int i = 0; i < children.size(); i++) {
            LayeredView child = children.get(i);
            canvas.save();
            canvas.translate(child.bounds.left, child.bounds.top);
            child.render(canvas);
            canvas.restore();
        }
    }

    protected void onDrawBackground(RenderCanvas canvas) {
    }

    /**
     * A down event goes to the topmost child whose bounds hold it, in the child's coordinates;
     * that child then gets the rest of the touch. Events no child takes go to onTouchEvent.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (touchTarget != null) {
            if (action != MotionEvent.ACTION_DOWN) {
                LayeredView target = touchTarget;
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    touchTarget = null;
                }
                dispatchToChild(event, target, false);
                return true;
            }
            // A new touch starts while the old one never ended: the old target gets a cancel.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            dispatchToChild(cancel, touchTarget, false);
            cancel.recycle();
            touchTarget = null;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            for (int i = children.size() - 1; i >= 0; i--) {
                LayeredView child = children.get(i);
                if (dispatchToChild(event, child, true)) {
                    touchTarget = child;
                    return true;
                }
            }
        }
        return onTouchEvent(event);
    }

    private static boolean dispatchToChild(MotionEvent event, LayeredView child,
            boolean checkBounds) {
        Rect rect = child.bounds;
        if (checkBounds && !rect.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        event.offsetLocation(-rect.left, -rect.top);
        boolean handled = child.dispatchTouchEvent(event);
        event.offsetLocation(rect.left, rect.top);
        return handled;
    }

    protected boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
