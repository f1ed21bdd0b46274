// Stand-in for the gallery3d GL canvas: the drawing calls of the map viewer done on a plain
// android.graphics.Canvas (no OpenGL).
package com.android.gallery3d.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class RenderCanvas {

    private final Canvas canvas;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint fillPaint = new Paint();
    private final Rect sourceRect = new Rect();

    public RenderCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    /** Clears the whole frame to white. */
    public void clearBuffer() {
        canvas.drawColor(Color.WHITE);
    }

    /**
     * Draws the source part of the texture (texture pixels) scaled into the target rectangle.
     */
    public void drawTexture(BitmapBackedTexture texture, RectF source, RectF target) {
        Bitmap bitmap = texture.getBitmap();
        if (bitmap == null) {
            return;
        }
        source.round(sourceRect);
        canvas.drawBitmap(bitmap, sourceRect, target, bitmapPaint);
    }

    public void drawBitmap(Bitmap bitmap, Rect source, RectF target) {
        canvas.drawBitmap(bitmap, source, target, bitmapPaint);
    }

    /** Fills a rectangle given by its corner and size with an ARGB colour. */
    public void fillRect(float x, float y, float width, float height, int color) {
        fillPaint.setColor(color);
        canvas.drawRect(x, y, x + width, y + height, fillPaint);
    }

    public int save() {
        return canvas.save();
    }

    public void restore() {
        canvas.restore();
    }

    public void translate(float dx, float dy) {
        canvas.translate(dx, dy);
    }
}
