/*
 * Runs a full-screen camera scanner and returns the first decoded QR text to the caller. The
 * ZXingView starts the camera in onStart and stops it in onStop. It calls back through the
 * QRCodeView.Delegate methods for a decoded result, a dark scene and a camera failure. A decoded
 * result plays a beep and finishes with RESULT_OK and a "scan_result" extra, while the
 * manual-input button finishes with RESULT_MANUAL_INPUT so the caller can tell the two cases
 * apart.
 */
package com.quateria.smartsocket.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.quateria.smartsocket.R;

import zuo.biao.library.base.BaseActivity;

public class QrScanActivity extends BaseActivity implements QRCodeView.Delegate, View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the camera preview can draw under the status bar on
        // Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_qr_scan);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Camera work follows onStart and onStop, so the camera is released whenever the screen is
        // hidden and started again when it returns.
        zXingView.startCamera();
        zXingView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        zXingView.stopCamera();
        // Stopping the camera turns its light off too.
        flashlight = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the scanner and the sound pool; neither is used after this point.
        zXingView.onDestroy();
        soundPool.release();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * Equals Activity.RESULT_FIRST_USER (1), so it differs from RESULT_OK (-1) and RESULT_CANCELED
     * (0).
     */
    public static final int RESULT_MANUAL_INPUT = 1;
    private TextView tvDark;
    private ZXingView zXingView;

    @Override
    protected void initImmersionBar(){
        super.initImmersionBar();
        // On devices with a navigation bar, that bar is hidden too, so the preview fills the
        // screen.
        if(ImmersionBar.hasNavigationBar(this)){
            mImmersionBar.transparentBar().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
        }else {
            mImmersionBar.transparentBar().init();
        }

    }

    @Override
    public void initView() {
        zXingView = findView(R.id.zxingview);
        zXingView.setDelegate(this);
        tvDark = findView(R.id.tvDark);
        // Allows up to 10 streams on the system audio stream; the beep is loaded once here and
        // played on each successful scan.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundPool.load(context, R.raw.beep, 1);
    }

    private SoundPool soundPool;

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        findView(R.id.ivCameraReturn, this);
        findView(R.id.ivCameraScanLight, this);
        findView(R.id.ivPhoto, this);
        findView(R.id.ivManualInput, this);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Plays the loaded beep at full volume on both channels, with priority 0, no loop and
        // normal rate.
        soundPool.play(1, 1, 1, 0, 0, 1);
        Intent intent = new Intent();
        intent.putExtra("scan_result", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // Shows the dark hint only while the camera reports a dark scene.
        if (isDark) {
            tvDark.setVisibility(View.VISIBLE);
        } else {
            tvDark.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Without a camera there is nothing to scan, so the screen closes after the message.
        showShortToast(R.string.error_opening_the_camera);
        finish();
    }

    /**
     * Tracks whether the light is on, since the view is only told to open it or close it.
     */
    private boolean flashlight = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCameraReturn:
                onBackPressed();
                break;
            case R.id.ivCameraScanLight:
                // If the light is on it is closed, otherwise opened, and then the flag flips to
                // match.
                if (flashlight) {
                    zXingView.closeFlashlight();
                } else {
                    zXingView.openFlashlight();
                }
                flashlight = !flashlight;
                break;
            case R.id.ivManualInput:
                setResult(RESULT_MANUAL_INPUT);
                finish();
                break;
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
