/*
 * Shows a splash image and, after 1.5 s, either routes straight to login or the main screen or
 * first shows a three-page guide banner. The guide appears when the stored version code is missing
 * or lower than the installed one. The stored user id picks the target screen, both in the delayed
 * check and in the guide's enter/skip handler. The current version is saved once the guide is
 * shown, so later launches skip it.
 */
package com.quateria.smartsocket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGALocalImageSize;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.application.SocketApplication;
import com.quateria.smartsocket.util.CommonUtil;
import com.quateria.smartsocket.util.ValueUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import zuo.biao.library.util.AppStatusManager;
import zuo.biao.library.util.DataKeeper;

/**
 * 程序初始Activity
 */
public class SplashActivity extends Activity{

    private BGABanner mBackgroundBanner;
    /**
     * Loaded in initView and read later by both the delayed runnable and the enter/skip delegate;
     * "" or "0" means no logged-in user.
     */
    private String userid = "";
    /**
     * Holds the delayed launch decision so onDestroy can cancel it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppStatusManager.getInstance().setAppStatus(1);
        initView();
        setListener();
        processLogic();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending 1.5 s decision so it cannot start an activity or touch views after
        // this activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        setContentView(R.layout.activity_splash_banner);
        // On API 28 and above, lets the window draw into short-edge display cutouts so the
        // full-screen splash covers the notch area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        if (isImmersionBarEnabled()) {
            initImmersionBar();
        }
        mBackgroundBanner = findViewById(R.id.banner_guide_background);
        userid = DataKeeper.getSocketData("userid");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int versionCode = 0;
                try {
                    // A missing or non-numeric stored value throws here and leaves versionCode at
                    // 0, which is then handled like a first install.
                    versionCode = Integer.valueOf(DataKeeper.getSocketData("versionCode"));
                } catch (Exception e) {
                }
                // Direct path: a version was stored and it is not older than the installed one, so
                // the guide was already seen.
                if (versionCode != 0 && versionCode >= CommonUtil.getVersionCode()) {
                    // Without a user, push is paused before opening login; with a user, the id is
                    // published to ValueUtil before MainActivity reads it.
                    if ("".equals(userid) || "0".equals(userid)) {
                        MiPushClient.pausePush(SocketApplication.getInstance(), null);
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    } else {
                        ValueUtil.userId = userid;
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                    }
                    finish();
                } else {
                    // Covers both a first launch (0) and an upgrade; the cache is cleared on a new
                    // thread because Glide's clearDiskCache must not run on the main thread.
                    if (versionCode < CommonUtil.getVersionCode()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Glide.get(SplashActivity.this).clearDiskCache();
                            }
                        }).start();
                    }
                    MiPushClient.pausePush(SocketApplication.getInstance(), null);
                    // Swaps the static splash image for the guide banner and reveals its enter and
                    // skip controls.
                    mBackgroundBanner.setVisibility(View.VISIBLE);
                    findViewById(R.id.ivSplash).setVisibility(View.GONE);
                    findViewById(R.id.btn_guide_enter).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_guide_skip).setVisibility(View.VISIBLE);
                    // Saving the installed version makes the next launch take the direct path.
                    DataKeeper.saveSocketData("versionCode", CommonUtil.getVersionCode() + "");
                }
            }
        }, 1500);
    }

    private void setListener() {
        // Enter and skip behave the same, using the same user-id routing as the delayed check.
        mBackgroundBanner.setEnterSkipViewIdAndDelegate(R.id.btn_guide_enter, R.id.tv_guide_skip, new BGABanner.GuideDelegate() {
            @Override
            public void onClickEnterOrSkip() {
                if ("".equals(userid) || "0".equals(userid)) {
                    MiPushClient.pausePush(SocketApplication.getInstance(), null);
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                } else {
                    ValueUtil.userId = userid;
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                }
                finish();
            }
        });
    }

    private void processLogic() {
        // Loads the three local guide images, center-cropped, using the given size bounds for
        // decoding.
        BGALocalImageSize localImageSize = new BGALocalImageSize(1080, 1920, 320, 640);
        // 设置数据源
        mBackgroundBanner.setData(localImageSize, ImageView.ScaleType.CENTER_CROP,
                R.mipmap.welcome_bg,
                R.mipmap.welcome_bg_1,
                R.mipmap.welcome_bg_2);
    }

    protected void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        // The navigation bar is hidden only on devices that have one; otherwise only the bars are
        // made transparent.
        if (ImmersionBar.hasNavigationBar(this)) {
            immersionBar.transparentBar().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                    .init();
        } else {
            immersionBar.transparentBar().init();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBackgroundBanner.setBackgroundResource(android.R.color.white);
    }

    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including those from the routing paths, plays the same transition
        // animation.
        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
    }
}
