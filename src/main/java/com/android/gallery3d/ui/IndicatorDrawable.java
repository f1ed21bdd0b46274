/*
 * Supplies a texture whose bitmap is decoded from an Android resource id and keeps its
 * transparency. The constructor marks it non-opaque, decodeBitmap loads the resource, and
 * recycleBitmap frees the bitmap unless isFinalizing() is true.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.gallery3d.common.Utils;

public class IndicatorDrawable extends BitmapBackedTexture {

    protected final Context context;
    protected final int resourceId;

    public IndicatorDrawable(Context context, int resourceId) {
        this.context = (Context) Utils.checkNotNull(context);
        this.resourceId = resourceId;
        setOpaque(false);
    }

    @Override
    protected Bitmap decodeBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 keeps the alpha channel, which matches setOpaque(false) in the constructor.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(context.getResources(), resourceId, options);
    }

    @Override
    protected void recycleBitmap(Bitmap bitmap) {
        if (!isFinalizing()) {
            bitmap.recycle();
        }
    }
}
