// Stand-in for com.gyf.barlibrary.ImmersionBar (its library is not served by any registry): only what this app calls.
package com.gyf.barlibrary;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sets an activity's system bar flags. Content is laid out under a transparent status bar; a view
 * named by statusBarView takes the status bar's height so the content below it stays clear.
 * transparentBar also makes the navigation bar transparent, and hideBar hides bars. Settings
 * take effect on init().
 */
public class ImmersionBar {

    private final Activity activity;
    private boolean transparentNavigationBar;
    private BarHide barHide = BarHide.FLAG_SHOW_BAR;
    private int statusBarViewId;
    private boolean keyboardEnable;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** Whether the device shows an on-screen navigation bar (no hardware back key). */
    public static boolean hasNavigationBar(Activity activity) {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            try {
                return system.getBoolean(id);
            } catch (Resources.NotFoundException e) {
                // Fall through to the key check.
            }
        }
        return !ViewConfiguration.get(activity).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    /** Makes both the status bar and the navigation bar transparent. */
    public ImmersionBar transparentBar() {
        transparentNavigationBar = true;
        return this;
    }

    public ImmersionBar hideBar(BarHide barHide) {
        this.barHide = barHide;
        return this;
    }

    /** The view with this id in the activity gets the status bar's height. */
    public ImmersionBar statusBarView(int viewId) {
        statusBarViewId = viewId;
        return this;
    }

    /** true resizes the window for the soft keyboard, so inputs stay above it. */
    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    /** Applies the settings to the activity's window. */
    public void init() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (transparentNavigationBar) {
            window.setNavigationBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (barHide == BarHide.FLAG_HIDE_NAVIGATION_BAR) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (statusBarViewId != 0 && !sizeStatusBarView()) {
            // The content may not be set yet: try again once the window has been laid out.
            window.getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    sizeStatusBarView();
                }
            });
        }
    }

    private boolean sizeStatusBarView() {
        View view = activity.findViewById(statusBarViewId);
        if (view == null) {
            return false;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int height = getStatusBarHeight(activity);
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        view.setLayoutParams(params);
        return true;
    }

    public static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id != 0) {
            try {
                return resources.getDimensionPixelSize(id);
            } catch (Resources.NotFoundException e) {
                // Fall through to the usual height.
            }
        }
        return (int) (24 * resources.getDisplayMetrics().density + 0.5f);
    }
}
