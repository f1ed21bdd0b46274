package com.mellevex.smrt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * A vertical container that shows or hides its content (its child views).
 * The panel starts open when any child is visible after inflation; closed content is GONE.
 * The listener is told after each real change of state.
 */
public class Panel extends LinearLayout {

    /** Told when a panel has opened or closed. */
    public interface OnPanelListener {
        void onPanelClosed(Panel panel);

        void onPanelOpened(Panel panel);
    }

    private static final long ANIMATION_DURATION = 200;

    private boolean open = true;
    private OnPanelListener panelListener;

    public Panel(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        boolean anyVisible = false;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == View.VISIBLE) {
                anyVisible = true;
                break;
            }
        }
        open = anyVisible;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOnPanelListener(OnPanelListener listener) {
        panelListener = listener;
    }

    /**
     * Opens or closes the panel; does nothing when it is already in that state.
     *
     * @param open    true to show the content, false to hide it
     * @param animate true to fade the content in or out
     */
    public void setOpen(boolean open, boolean animate) {
        if (this.open == open) {
            return;
        }
        this.open = open;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.clearAnimation();
            child.setVisibility(open ? View.VISIBLE : View.GONE);
        }
        if (animate) {
            Animation fade = open ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(ANIMATION_DURATION);
            startAnimation(fade);
        }
        if (panelListener != null) {
            if (open) {
                panelListener.onPanelOpened(this);
            } else {
                panelListener.onPanelClosed(this);
            }
        }
    }
}
