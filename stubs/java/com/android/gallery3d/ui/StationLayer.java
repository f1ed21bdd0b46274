// Stand-in for the gallery3d edge-effect layer: it takes the overscroll and edge-snap reports of
// the viewport and draws nothing (no glow).
package com.android.gallery3d.ui;

import android.content.Context;

public class StationLayer extends LayeredView {

    // Edge codes: 0 top, 1 left, 2 bottom, 3 right.
    private final int[] pull = new int[4];

    public StationLayer(Context context) {
    }

    /** Adds an overscroll distance (pixels) at the given edge. */
    public void overscroll(int distance, int edge) {
        pull[edge] += distance;
    }

    /** A fling reached the given edge with the given velocity (pixels per second). */
    public void edgeSnap(int velocity, int edge) {
        pull[edge] = 0;
    }

    /** The finger was lifted: all pulls end. */
    public void onRelease() {
        for (int i = 0; i < pull.length; i++) {
            pull[i] = 0;
        }
    }
}
