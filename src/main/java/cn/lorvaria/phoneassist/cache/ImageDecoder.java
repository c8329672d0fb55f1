package cn.lorvaria.phoneassist.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a bitmap in two passes over a source that can be opened again: the first pass reads only
 * the bounds, the second decodes, subsampled by a power of two so that the result stays at least as
 * large as the request asks.
 */
public class ImageDecoder {

    public static interface StreamSource {
        /**
         * A new stream on each call, or null if the data cannot be read.
         */
        InputStream openStream();
    }

    /**
     * Returns null when the source cannot be opened or holds no decodable image.
     */
    public static Bitmap decodeBitmap(StreamSource source, CacheRequest request) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = source.openStream();
        if(in == null)
            return null;
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            close(in);
        }
        if(options.outWidth <= 0 || options.outHeight <= 0)
            return null;

        options.inSampleSize = sampleSize(options.outWidth, options.outHeight,
                request.getWidth(), request.getHeight());
        options.inJustDecodeBounds = false;
        in = source.openStream();
        if(in == null)
            return null;
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            close(in);
        }
    }

    /**
     * The largest power of two that keeps both sides at or above the wanted size. A wanted size
     * of zero or less sets no limit on that side.
     */
    static int sampleSize(int width, int height, int wantedWidth, int wantedHeight) {
        int sample = 1;
        while((wantedWidth <= 0 || width / (sample * 2) >= wantedWidth)
                && (wantedHeight <= 0 || height / (sample * 2) >= wantedHeight)
                && (wantedWidth > 0 || wantedHeight > 0)) {
            sample *= 2;
        }
        return sample;
    }

    private static void close(InputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
