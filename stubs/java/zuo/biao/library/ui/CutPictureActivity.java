// Stand-in for the zuo.biao.library CutPictureActivity (not served by any registry): only what this app calls.
package zuo.biao.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import zuo.biao.library.util.CommonUtil;

/**
 * Cuts the centre square out of a picture, scales it to the given size, writes it as a JPEG file
 * and returns that file's path in the "RESULT_PICTURE_PATH" extra with RESULT_OK. Has no views of
 * its own.
 */
public class CutPictureActivity extends Activity {

    private static final String RESULT_PICTURE_PATH = "RESULT_PICTURE_PATH";
    private static final String INTENT_ORIGINAL_PICTURE_PATH = "INTENT_ORIGINAL_PICTURE_PATH";
    private static final String INTENT_CUTTED_PICTURE_PATH = "INTENT_CUTTED_PICTURE_PATH";
    private static final String INTENT_CUTTED_PICTURE_NAME = "INTENT_CUTTED_PICTURE_NAME";
    private static final String INTENT_CUT_SIZE = "INTENT_CUT_SIZE";

    /**
     * @param originalPath the picture file to cut
     * @param cuttedPath   the folder for the result
     * @param cuttedName   the result's file name (".jpg" is added when it has no extension)
     * @param cuttedSize   the side of the square result in pixels
     */
    public static Intent createIntent(Context context, String originalPath, String cuttedPath,
                                      String cuttedName, int cuttedSize) {
        return new Intent(context, CutPictureActivity.class)
                .putExtra(INTENT_ORIGINAL_PICTURE_PATH, originalPath)
                .putExtra(INTENT_CUTTED_PICTURE_PATH, cuttedPath)
                .putExtra(INTENT_CUTTED_PICTURE_NAME, cuttedName)
                .putExtra(INTENT_CUT_SIZE, cuttedSize);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String result = null;
        try {
            result = cut(intent.getStringExtra(INTENT_ORIGINAL_PICTURE_PATH),
                    intent.getStringExtra(INTENT_CUTTED_PICTURE_PATH),
                    intent.getStringExtra(INTENT_CUTTED_PICTURE_NAME),
                    intent.getIntExtra(INTENT_CUT_SIZE, 0));
        } catch (IOException | RuntimeException e) {
            android.util.Log.w("CutPictureActivity", "cut failed: " + e);
        }
        if (result == null) {
            CommonUtil.showShortToast(this, "The picture could not be cut");
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_PICTURE_PATH, result));
        }
        finish();
    }

    private String cut(String originalPath, String folder, String name, int size) throws IOException {
        if (originalPath == null || folder == null || size <= 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originalPath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        // Decode no larger than needed: halve while the short side stays at least size.
        int sample = 1;
        int shortSide = Math.min(bounds.outWidth, bounds.outHeight);
        while (shortSide / (sample * 2) >= size) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(originalPath, options);
        if (source == null) {
            return null;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - side) / 2;
        int y = (source.getHeight() - side) / 2;
        Bitmap square = Bitmap.createBitmap(source, x, y, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, size, size, true);

        File dir = new File(folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String fileName = name == null || name.isEmpty() ? "cut" + System.currentTimeMillis() : name;
        if (fileName.indexOf('.') < 0) {
            fileName += ".jpg";
        }
        File out = new File(dir, fileName);
        FileOutputStream os = new FileOutputStream(out);
        try {
            if (!scaled.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                return null;
            }
        } finally {
            os.close();
        }
        if (scaled != square) {
            scaled.recycle();
        }
        if (square != source) {
            square.recycle();
        }
        source.recycle();
        return out.getAbsolutePath();
    }
}
