// Stand-in for the zuo.biao.library CommonUtil (not served by any registry): only what this app calls.
package zuo.biao.library.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages on screen.
 */
public class CommonUtil {

    private CommonUtil() {
    }

    public static void showShortToast(Context context, int stringResId) {
        if (context == null) {
            return;
        }
        showShortToast(context, context.getString(stringResId));
    }

    /**
     * Shows the text; safe to call from any thread.
     */
    public static void showShortToast(final Context context, final String text) {
        if (context == null || text == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
