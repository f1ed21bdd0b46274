package com.mellevex.smrt.gesture;

import android.content.Context;
import android.view.View;

/**
 * Empty view placed in the map container before the map view; it draws nothing.
 */
public class OverlayView extends View {

    public OverlayView(Context context) {
        super(context);
    }
}
