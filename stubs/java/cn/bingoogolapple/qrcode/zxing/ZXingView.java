// Stand-in for cn.bingoogolapple.qrcode.zxing.ZXingView (its library is not served by any registry): only what this app calls.
//
// There is no camera here. The "camera" reads its frames from an image file named by the Java
// system property qrscan.frame (for example -Dqrscan.frame=/tmp/frame.png, or
// System.setProperty("qrscan.frame", path) in a test before the scan screen starts). Each frame is
// decoded for real with zxing; the file is read again for every frame, so a run may replace it
// while scanning. Without the property, or when the file is missing, startCamera reports
// onScanQRCodeOpenCameraError.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class ZXingView extends QRCodeView {

    /** System property naming the image file that serves as the camera's frames. */
    public static final String FRAME_PROPERTY = "qrscan.frame";
    /** Time between two frames. */
    private static final long FRAME_INTERVAL = 500;
    /** Average luminance (0-255) below which the surroundings count as dark. */
    private static final int DARK_LUMINANCE = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView preview;
    private final MultiFormatReader reader = new MultiFormatReader();
    private File frameFile;
    private boolean spotting;
    private boolean flashlight;
    private Boolean lastDark;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (spotting && frameFile != null) {
                scanFrame();
            }
        }
    };

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    /** Opens the frame source; reports onScanQRCodeOpenCameraError when there is none. */
    public void startCamera() {
        if (frameFile != null) {
            return;
        }
        String path = System.getProperty(FRAME_PROPERTY);
        File file = path == null || path.isEmpty() ? null : new File(path);
        if (file == null || !file.canRead()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDelegate != null) {
                        mDelegate.onScanQRCodeOpenCameraError();
                    }
                }
            });
            return;
        }
        frameFile = file;
        lastDark = null;
        if (spotting) {
            handler.post(frameTask);
        }
    }

    @Override
    public void stopCamera() {
        stopSpot();
        frameFile = null;
        preview.setImageDrawable(null);
    }

    @Override
    public void startSpot() {
        spotting = true;
        handler.removeCallbacks(frameTask);
        if (frameFile != null) {
            handler.post(frameTask);
        }
    }

    private void stopSpot() {
        spotting = false;
        handler.removeCallbacks(frameTask);
    }

    public void openFlashlight() {
        flashlight = true;
    }

    public void closeFlashlight() {
        flashlight = false;
    }

    /** Reads one frame, reports a brightness change, and reports the code if the frame holds one. */
    private void scanFrame() {
        Bitmap frame = BitmapFactory.decodeFile(frameFile.getAbsolutePath());
        if (frame != null) {
            preview.setImageBitmap(frame);
            int width = frame.getWidth();
            int height = frame.getHeight();
            int[] pixels = new int[width * height];
            frame.getPixels(pixels, 0, width, 0, 0, width, height);
            reportBrightness(pixels);
            String text = decode(width, height, pixels);
            if (text != null) {
                stopSpot();
                hideRect();
                if (mDelegate != null) {
                    mDelegate.onScanQRCodeSuccess(text);
                }
                return;
            }
        }
        if (spotting) {
            handler.postDelayed(frameTask, FRAME_INTERVAL);
        }
    }

    private String decode(int width, int height, int[] pixels) {
        try {
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void reportBrightness(int[] pixels) {
        if (pixels.length == 0) {
            return;
        }
        long sum = 0;
        int step = Math.max(1, pixels.length / 4096);
        int count = 0;
        for (int i = 0; i < pixels.length; i += step) {
            int p = pixels[i];
            sum += (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
            count++;
        }
        boolean dark = !flashlight && sum / count < DARK_LUMINANCE;
        if (lastDark == null || lastDark != dark) {
            lastDark = dark;
            if (mDelegate != null) {
                mDelegate.onCameraAmbientBrightnessChanged(dark);
            }
        }
    }
}
