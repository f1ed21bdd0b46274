// Stand-in for the gallery3d uploaded texture: a bitmap decoded on first use and drawn by
// RenderCanvas; no GL upload.
package com.android.gallery3d.ui;

import android.graphics.Bitmap;

public abstract class BitmapBackedTexture {

    private Bitmap bitmap;
    private boolean opaque = true;
    private boolean finalizing;
    private int width;
    private int height;

    protected BitmapBackedTexture() {
    }

    protected void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    protected abstract Bitmap decodeBitmap();

    protected abstract void recycleBitmap(Bitmap bitmap);

    /** True only while the texture is released from its finalizer. */
    protected boolean isFinalizing() {
        return finalizing;
    }

    /** The decoded bitmap, decoding it on first use; null when it cannot be decoded. */
    public Bitmap getBitmap() {
        if (bitmap == null) {
            bitmap = decodeBitmap();
            if (bitmap != null) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
        }
        return bitmap;
    }

    /** Width of the decoded bitmap, 0 when it cannot be decoded. */
    public int getWidth() {
        getBitmap();
        return width;
    }

    /** Height of the decoded bitmap, 0 when it cannot be decoded. */
    public int getHeight() {
        getBitmap();
        return height;
    }

    /** Releases the bitmap; it is decoded again on next use. */
    public void recycle() {
        if (bitmap != null) {
            recycleBitmap(bitmap);
            bitmap = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        finalizing = true;
        try {
            recycle();
        } finally {
            super.finalize();
        }
    }
}
