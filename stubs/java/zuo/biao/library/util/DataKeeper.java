// Stand-in for the zuo.biao.library DataKeeper (not served by any registry): only what this app calls.
package zuo.biao.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Small local store over SharedPreferences, and the folder for the app's pictures.
 * BaseApplication.onCreate calls init.
 */
public class DataKeeper {

    private static final String PREFS_NAME = "socket_data";

    /** Folder for pictures (cut avatars), with a trailing "/"; set by init. */
    public static String imagePath;

    private static Context appContext;

    private DataKeeper() {
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File base = appContext.getExternalFilesDir(null);
        if (base == null) {
            base = appContext.getFilesDir();
        }
        File folder = new File(base, "image");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            folder = appContext.getFilesDir();
        }
        imagePath = folder.getAbsolutePath() + "/";
    }

    private static SharedPreferences prefs() {
        Context context = appContext;
        if (context == null) {
            throw new IllegalStateException("DataKeeper.init was not called");
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, or "" when the key was never saved
     */
    public static String getSocketData(String key) {
        return prefs().getString(key, "");
    }

    public static void saveSocketData(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
