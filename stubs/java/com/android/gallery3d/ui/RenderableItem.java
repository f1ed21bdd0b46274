// Stand-in for the gallery3d renderable content interface: what the tile layer reads from its
// model, namely the full image size and a (possibly downsampled) bitmap of the whole image.
package com.android.gallery3d.ui;

import android.graphics.Bitmap;

public interface RenderableItem {

    /** Full-resolution width of the image in pixels, 0 while unknown. */
    int getImageWidth();

    /** Full-resolution height of the image in pixels, 0 while unknown. */
    int getImageHeight();

    /** The whole image, possibly decoded at a smaller size; null while not decoded. */
    Bitmap getBitmap();
}
