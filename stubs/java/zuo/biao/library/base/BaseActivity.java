// Stand-in for the zuo.biao.library BaseActivity (not served by any registry): only what this app calls.
package zuo.biao.library.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;

import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.DataKeeper;

/**
 * Base of the app's screens: title from the "INTENT_TITLE" extra, view lookup, short messages,
 * a progress dialog, system bar setup and an optional swipe across the bottom of the screen.
 * Subclasses call setContentView, then initView, initData and initEvent themselves.
 */
public abstract class BaseActivity extends FragmentActivity {

    /** Extra holding the title to show in the view with id "tvBaseTitle". */
    private static final String INTENT_TITLE = "INTENT_TITLE";

    /** This screen; usable wherever a Context or an Activity is needed. */
    protected BaseActivity context;
    protected FragmentManager fragmentManager;
    /** The view with id "tvBaseTitle" in the content layout, or null when there is none. */
    protected TextView tvBaseTitle;
    protected ImmersionBar mImmersionBar;

    private String activityName;
    private boolean isAlive;
    private ProgressDialog progressDialog;
    private OnBottomDragListener onBottomDragListener;
    private float downX;
    private float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        isAlive = true;
        fragmentManager = getSupportFragmentManager();
        DataKeeper.init(getApplicationContext());
    }

    public abstract Activity getActivity();

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();

    /** Sets a name for this screen, used in log lines. */
    protected void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(layoutResID, null);
    }

    /**
     * Shows the layout, finds the title view, and sets up the system bars.
     *
     * @param listener told about horizontal swipes across the bottom third of the screen; may be
     *                 null
     */
    public void setContentView(int layoutResID, OnBottomDragListener listener) {
        super.setContentView(layoutResID);
        onBottomDragListener = listener;
        int titleId = getResources().getIdentifier("tvBaseTitle", "id", getPackageName());
        View title = titleId == 0 ? null : findViewById(titleId);
        tvBaseTitle = title instanceof TextView ? (TextView) title : null;
        initImmersionBar();
    }

    /**
     * Creates mImmersionBar for this screen; subclasses chain their settings and call init().
     */
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
    }

    /**
     * Puts the "INTENT_TITLE" extra, when given, into the title view.
     *
     * @return whether a title was set
     */
    protected boolean autoSetTitle() {
        if (tvBaseTitle == null || getIntent() == null) {
            return false;
        }
        String title = getIntent().getStringExtra(INTENT_TITLE);
        if (title == null) {
            return false;
        }
        tvBaseTitle.setText(title);
        return true;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) findViewById(id);
    }

    /**
     * Finds the view and sets the click listener on it.
     */
    public <V extends View> V findView(int id, View.OnClickListener listener) {
        V v = findView(id);
        if (v != null) {
            v.setOnClickListener(listener);
        }
        return v;
    }

    public void toActivity(Intent intent, int requestCode) {
        toActivity(intent, requestCode, true);
    }

    /**
     * Starts the screen for a result (requestCode >= 0) or plainly (requestCode < 0).
     *
     * @param showAnimation false to switch without the window animation
     */
    public void toActivity(final Intent intent, final int requestCode, final boolean showAnimation) {
        if (intent == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (requestCode < 0) {
                    startActivity(intent);
                } else {
                    startActivityForResult(intent, requestCode);
                }
                if (!showAnimation) {
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    /** Whether this screen is created and neither finishing nor destroyed. */
    public boolean isAlive() {
        return isAlive && !isFinishing();
    }

    public void showShortToast(int stringResId) {
        CommonUtil.showShortToast(this, getString(stringResId));
    }

    public void showShortToast(String text) {
        CommonUtil.showShortToast(this, text);
    }

    public void showProgressDialog(int stringResId) {
        showProgressDialog(getString(stringResId));
    }

    /**
     * Shows a progress dialog with the message, or updates the one showing; any thread.
     */
    public void showProgressDialog(final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!isAlive()) {
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                progressDialog.setMessage(message == null ? "" : message);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    /** Closes the progress dialog if it is showing; any thread. */
    public void dismissProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            runOnUiThread(r);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onBottomDragListener != null && ev != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getRawX();
                downY = ev.getRawY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                checkBottomDrag(ev.getRawX() - downX, ev.getRawY() - downY);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A swipe counts when it starts in the bottom third of the window, runs at least a quarter of
     * the window width sideways, and moves less than half as much up or down.
     */
    private void checkBottomDrag(float dx, float dy) {
        View decor = getWindow() == null ? null : getWindow().getDecorView();
        if (decor == null || decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return;
        }
        int[] location = new int[2];
        decor.getLocationOnScreen(location);
        float startY = downY - location[1];
        if (startY < decor.getHeight() * 2f / 3f) {
            return;
        }
        if (Math.abs(dx) >= decor.getWidth() / 4f && Math.abs(dy) * 2 < Math.abs(dx)) {
            onBottomDragListener.onDragBottom(dx < 0);
        }
    }

    @Override
    protected void onDestroy() {
        isAlive = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroy();
        if (activityName != null) {
            android.util.Log.d("BaseActivity", activityName + " destroyed");
        }
    }
}
