/*
 * Displays a QR code that encodes the device id passed in the "device_id" extra, with the id
 * printed beneath it. onCreate shows a progress dialog and starts MyTask, which encodes the id off
 * the main thread and hands the bitmap back in onPostExecute. A null bitmap leads to a dialog
 * whose confirm button closes the screen. onDestroy cancels a task that is still running.
 */
package com.quateria.smartsocket.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quateria.smartsocket.R;

import java.lang.ref.WeakReference;

import zuo.biao.library.base.BaseActivity;

public class QrCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        // Read before initView, which writes this value into tvDeviceId.
        deviceId = getIntent().getStringExtra("device_id");
        autoSetTitle();
        initView();
        initData();
        initEvent();
        // Shown before the task starts, and dismissed by onPostExecute once a result arrives while
        // the activity is alive.
        showProgressDialog(R.string.generating_qr_code);
        myTask = new MyTask(this);
        myTask.execute(deviceId);
    }

    @Override
    protected void initImmersionBar(){
        super.initImmersionBar();
        mImmersionBar.statusBarView(R.id.top_view).init();
    }

    private String deviceId = "";
    private TextView tvDeviceId;
    private ImageView ivQrCode;
    private MyTask myTask;

    @Override
    public void initView() {
        tvDeviceId = findView(R.id.tvDeviceId);
        ivQrCode = findView(R.id.ivQrCode);
        tvDeviceId.setText(deviceId);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps onPostExecute from running after destruction; null marks the task as
        // released.
        if (myTask != null) {
            myTask.cancel(true);
            myTask = null;
        }
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Static, so the class holds no implicit outer reference; the UI step in onPostExecute reaches
     * the activity through weakAty.
     */
    private static class MyTask extends AsyncTask<String, Void, Bitmap> {
        private WeakReference<QrCodeActivity> weakAty;
        private QrCodeActivity activity;

        public MyTask(QrCodeActivity activity) {
            this.activity = activity;
            this.weakAty = new WeakReference<>(activity);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Encodes the first parameter as a square 150 dp on a side, converted to pixels; on a
            // density-3 screen that is about 450 px.
            return QRCodeEncoder.syncEncodeQRCode(params[0], BGAQRCodeUtil.dp2px(activity, 150));
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            QrCodeActivity activity = weakAty.get();
            // Skips all UI work if the activity was collected or is no longer alive when encoding
            // ends.
            if (activity != null && activity.isAlive()) {
                activity.dismissProgressDialog();
                // A null bitmap means encoding failed: the user is told, and the screen closes on
                // confirm.
                if(bitmap != null) {
                    activity.ivQrCode.setImageBitmap(bitmap);
                }else {
                    new MaterialDialog.Builder(activity)
                            .content(R.string.qr_code_generation_failed)
                            .positiveText(R.string.confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    activity.finish();
                                }
                            }).show();
                }
            }
        }
    }
}
