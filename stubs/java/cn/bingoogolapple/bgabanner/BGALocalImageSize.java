// Stand-in for cn.bingoogolapple.bgabanner.BGALocalImageSize (its library is not served by any registry): only what this app calls.
package cn.bingoogolapple.bgabanner;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Size limits for decoding local banner images: an image is scaled down by powers of two until
 * it fits maxWidth x maxHeight, but never below minWidth x minHeight.
 */
public class BGALocalImageSize {

    private final int maxWidth;
    private final int maxHeight;
    private final float minWidth;
    private final float minHeight;

    public BGALocalImageSize(int maxWidth, int maxHeight, float minWidth, float minHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    /**
     * Decodes the drawable or mipmap resource at a size within these limits; null when it is not
     * a bitmap image.
     */
    Bitmap decode(Resources resources, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        int sample = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        while ((width / sample > maxWidth || height / sample > maxHeight)
                && width / (sample * 2) >= minWidth && height / (sample * 2) >= minHeight) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeResource(resources, resId, options);
    }
}
