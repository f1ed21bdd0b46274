// Stand-in for the gallery3d photo data adapter of the route map: decodes the map image of a
// MapImageSource (its real size first, then a bitmap of at most MAX_BITMAP_SIZE pixels a side)
// and gives both to the map view's tile layer.
package com.android.gallery3d.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.gallery3d.ui.PhotoStateListener;
import com.android.gallery3d.ui.PhotoView;

public class MapImageAdapter implements PhotoStateListener {

    // Longest bitmap side kept in memory; larger maps are decoded downsampled.
    private static final int MAX_BITMAP_SIZE = 4096;

    private final PhotoView view;
    private final MapImageSource source;
    private int imageWidth;
    private int imageHeight;
    private Bitmap bitmap;

    public MapImageAdapter(PhotoView view, MapImageSource source) {
        this.view = view;
        this.source = source;
    }

    /**
     * Decodes the map now, so the view knows the image size before its first layout, then lays
     * out and redraws the view.
     */
    @Override
    public void onChanged() {
        if (bitmap == null) {
            BitmapFactory.Options bounds = source.decodeBounds();
            if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                int sampleSize = 1;
                while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_BITMAP_SIZE) {
                    sampleSize *= 2;
                }
                bitmap = source.decodeBitmap(sampleSize);
                if (bitmap != null) {
                    imageWidth = bounds.outWidth;
                    imageHeight = bounds.outHeight;
                }
            }
        }
        view.relayout();
        view.invalidate();
    }

    /** True when the map image was decoded. */
    @Override
    public boolean isActive() {
        return bitmap != null && imageWidth > 0 && imageHeight > 0;
    }

    /** Releases the bitmap; onChanged decodes it again. */
    @Override
    public void onDismiss() {
        if (bitmap != null) {
            Bitmap old = bitmap;
            bitmap = null;
            old.recycle();
        }
    }

    @Override
    public int getImageWidth() {
        return imageWidth;
    }

    @Override
    public int getImageHeight() {
        return imageHeight;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }
}
