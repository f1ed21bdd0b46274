// Stand-in for the gallery3d local image item behind the route map: holds the map image (read
// once from a stream, or a file path) and decodes its real size and a bitmap of it.
package com.android.gallery3d.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MapImageSource {

    private final String name;
    private final Context context;
    private final byte[] data;
    private final String filePath;

    /**
     * Reads the whole stream and closes it. The name only identifies the image.
     */
    public MapImageSource(String name, Context context, InputStream in) throws IOException {
        this.name = name;
        this.context = context;
        this.filePath = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            this.data = out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The image is read from the file each time it is decoded. */
    public MapImageSource(String name, Context context, String filePath) {
        this.name = name;
        this.context = context;
        this.filePath = filePath;
        this.data = null;
    }

    /**
     * Decodes only the size: outWidth and outHeight of the result, -1 when the image cannot be
     * read.
     */
    public BitmapFactory.Options decodeBounds() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        return options;
    }

    /**
     * Decodes the image with the given sample size (2 gives half width and height); null when it
     * cannot be read.
     */
    public Bitmap decodeBitmap(int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return decode(options);
    }

    private Bitmap decode(BitmapFactory.Options options) {
        if (data != null) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        return BitmapFactory.decodeFile(filePath, options);
    }
}
