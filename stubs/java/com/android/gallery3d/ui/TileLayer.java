// Stand-in for the gallery3d tile image layer: draws the map image from its model on a plain
// Canvas (one bitmap, no GL tiles). The image <-> screen mapping and the full image size are real:
// the image point (centerX, centerY) sits at the layer's centre, and
// screen = (image - centre) * scale + size / 2.
package com.android.gallery3d.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

public class TileLayer extends LayeredView {

    /** Full-resolution image size, read from the model by layoutTiles(). */
    public int imageWidth;
    public int imageHeight;

    private PhotoStateListener model;
    private int centerX;
    private int centerY;
    private float scale = 1f;
    private int rotation;
    private final Rect sourceRect = new Rect();
    private final RectF targetRect = new RectF();

    public TileLayer() {
    }

    public void setListener(PhotoStateListener model) {
        this.model = model;
        invalidate();
    }

    /**
     * The image point shown at the layer's centre and the scale (screen pixels per image pixel).
     */
    public void setPosition(int centerX, int centerY, float scale, int rotation) {
        if (this.centerX == centerX && this.centerY == centerY && this.scale == scale
                && this.rotation == rotation) {
            return;
        }
        this.centerX = centerX;
        this.centerY = centerY;
        this.scale = scale;
        this.rotation = rotation;
        invalidate();
    }

    /** Reads the image size from the model (0 x 0 without one). */
    public void layoutTiles() {
        if (model != null) {
            imageWidth = model.getImageWidth();
            imageHeight = model.getImageHeight();
        } else {
            imageWidth = 0;
            imageHeight = 0;
        }
        invalidate();
    }

    /** Drops the content until the next refresh. */
    public void reset() {
        imageWidth = 0;
        imageHeight = 0;
    }

    /** Takes the content of the model again and redraws. */
    public void refresh() {
        layoutTiles();
    }

    public float imageToScreenX(float x) {
        return (x - centerX) * scale + getWidth() / 2f;
    }

    public float imageToScreenY(float y) {
        return (y - centerY) * scale + getHeight() / 2f;
    }

    public float screenToImageX(float x) {
        return centerX + (x - getWidth() / 2f) / scale;
    }

    public float screenToImageY(float y) {
        return centerY + (y - getHeight() / 2f) / scale;
    }

    /**
     * Draws the visible part of the image. The bitmap may be smaller than the image; the source
     * rectangle is scaled to it.
     */
    @Override
    protected void onDraw(RenderCanvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = model != null ? model.getBitmap() : null;
        if (bitmap == null || bitmap.isRecycled() || imageWidth <= 0 || imageHeight <= 0
                || scale <= 0f) {
            return;
        }
        float left = Math.max(0f, screenToImageX(0));
        float top = Math.max(0f, screenToImageY(0));
        float right = Math.min(imageWidth, screenToImageX(getWidth()));
        float bottom = Math.min(imageHeight, screenToImageY(getHeight()));
        if (left >= right || top >= bottom) {
            return;
        }
        float bitmapScaleX = (float) bitmap.getWidth() / imageWidth;
        float bitmapScaleY = (float) bitmap.getHeight() / imageHeight;
        sourceRect.set((int) (left * bitmapScaleX), (int) (top * bitmapScaleY),
                (int) Math.ceil(right * bitmapScaleX), (int) Math.ceil(bottom * bitmapScaleY));
        // The target follows the source rectangle as rounded, so the picture does not shift.
        targetRect.set(imageToScreenX(sourceRect.left / bitmapScaleX),
                imageToScreenY(sourceRect.top / bitmapScaleY),
                imageToScreenX(sourceRect.right / bitmapScaleX),
                imageToScreenY(sourceRect.bottom / bitmapScaleY));
        canvas.drawBitmap(bitmap, sourceRect, targetRect);
    }
}
