/*
 * Shows the installed version and lets the user ask the server whether a newer build exists. A tap
 * on the check-update label shows a progress dialog and sends the request. The reply comes back
 * through onHttpResponse, which sets the label's text and colour. On a positive reply it also
 * shows an update dialog and stores the update details under DataKeeper's socket-data keys.
 * initEvent reads the stored "isHaveUpdate" flag, so a reopened screen still shows the last known
 * result. Accepting the dialog clears that flag and starts a background APK download that reports
 * progress in a notification.
 */
package com.quateria.smartsocket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.NotificationBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.rev.CheckUpdateRev;
import com.quateria.smartsocket.util.CommonUtil;
import com.quateria.smartsocket.util.HttpRequest;
import com.quateria.smartsocket.util.ResultCode;
import com.quateria.smartsocket.util.ValueUtil;
import com.quateria.smartsocket.view.BaseDialog;

import java.net.SocketTimeoutException;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;

public class AboutActivity extends BaseActivity implements OnBottomDragListener, OnHttpResponseListener {
    private TextView tvCheckUpdate;
    private TextView tvVersionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this activity as the second argument makes it the bottom-drag listener, so
        // onDragBottom below handles that gesture by going back.
        setContentView(R.layout.activity_about, this);
        initView();
        initData();
        initEvent();
        // The title template takes the app name as its format argument, so the header text follows
        // the app_name resource.
        this.tvBaseTitle.setText(String.format(getString(R.string.activity_about_about_dd_smart), getString(R.string.app_name)));
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Attaches the immersion status bar to the top_view placeholder in this layout.
        this.mImmersionBar.statusBarView(R.id.top_view).init();
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        onBackPressed();
    }

    @Override
    public void initView() {
        this.tvVersionName = findView(R.id.tvVersionName);
        // Prefixes the version name, e.g. a version name of 1.4.0 shows as V1.4.0.
        this.tvVersionName.setText("V" + CommonUtil.getVersionName());
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        this.tvCheckUpdate = findView(R.id.tvCheckUpdate, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog is shown before the request starts, and onHttpResponse
                // dismisses it on every outcome.
                AboutActivity.this.showProgressDialog(R.string.AboutActivity_checking_update);
                HttpRequest.checkUpdate(AboutActivity.this);
            }
        });
        // The flag is "1" only after a successful check that has not yet been acted on. Calling
        // equals on the literal keeps this false when nothing has been stored yet.
        if ("1".equals(DataKeeper.getSocketData("isHaveUpdate"))) {
            this.tvCheckUpdate.setText(R.string.new_version_detected);
            this.tvCheckUpdate.setTextColor(getResources().getColor(R.color.btn_logout_p));
            // Returns early so the default grey "check update" styling below does not overwrite
            // the highlighted label.
            return;
        }
        this.tvCheckUpdate.setText(R.string.activity_about_check_update);
        this.tvCheckUpdate.setTextColor(getResources().getColor(R.color.text_gray));
    }

    @Override
    public void onHttpResponse(int requestCode, String json, Exception e) {
        // Dismissed before any branching, so timeouts, network errors and parse failures all close
        // the dialog too.
        dismissProgressDialog();
        if (e == null) {
            // Replies with any other request code are dropped without feedback.
            if (requestCode == ValueUtil.CHECK_APP_UPDATE_CODE) {
                try {
                    // A malformed body, or a success reply whose data is null, throws inside this
                    // try and ends in the data-exception toast.
                    CheckUpdateRev checkUpdateRev = JSON.parseObject(json, CheckUpdateRev.class);
                    if (checkUpdateRev.getResult() == ResultCode.SUCCESS) {
                        this.tvCheckUpdate.setText(R.string.new_version_detected);
                        this.tvCheckUpdate.setTextColor(getResources().getColor(R.color.btn_logout_p));
                        String updatetitle = checkUpdateRev.getData().getUpdatetitle();
                        String updatecontent = checkUpdateRev.getData().getUpdatecontent();
                        String downloadurl = checkUpdateRev.getData().getDownloadurl();
                        showUpdateDialog(updatetitle, updatecontent, downloadurl);
                        // These four values are persisted so the highlighted label, and the
                        // details behind it, survive leaving and reopening the screen.
                        DataKeeper.saveSocketData("isHaveUpdate", "1");
                        DataKeeper.saveSocketData("updateTitle", updatetitle);
                        DataKeeper.saveSocketData("updateContent", updatecontent);
                        DataKeeper.saveSocketData("updateUrl", downloadurl);
                    } else if (checkUpdateRev.getResult() == ResultCode.APP_ALREADY_LATEST_VERSION) {
                        showShortToast(R.string.AboutActivity_already_latest_version);
                        this.tvCheckUpdate.setText(R.string.activity_about_check_update);
                        this.tvCheckUpdate.setTextColor(getResources().getColor(R.color.text_gray));
                        DataKeeper.saveSocketData("isHaveUpdate", "0");
                    } else {
                        // Any other result code is shown after the failure text, so an unexpected
                        // server code is visible to the user.
                        showShortToast(getString(R.string.check_for_update_failure) + checkUpdateRev.getResult());
                    }
                } catch (Exception e2) {
                    showShortToast(R.string.data_exception);
                }
            }
        } else if (e instanceof SocketTimeoutException) {
            showShortToast(R.string.time_out);
        } else {
            showShortToast(R.string.network_error);
        }
    }

    private void showUpdateDialog(String updatetitle, String updatecontent, final String downloadUrl) {
        // Builds a two-button dialog from the custom layout. The content's literal backslash-n
        // sequences are turned into real line breaks before display.
        final BaseDialog baseDialog = new BaseDialog(this.context, R.style.MyDialog, R.layout.custom_dialog_two_layout);
        ((TextView) baseDialog.findViewById(R.id.tv_title)).setText(updatetitle);
        ((TextView) baseDialog.findViewById(R.id.tv_msg)).setText(updatecontent.replace("\\n", "\n"));
        Button btnOK = baseDialog.findViewById(R.id.versionchecklib_version_dialog_commit);
        Button btnCancel = baseDialog.findViewById(R.id.btnCancel);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared and the label reset as soon as the user accepts, before the
                // download starts, so a failed download still leaves the grey label.
                DataKeeper.saveSocketData("isHaveUpdate", "0");
                AboutActivity.this.tvCheckUpdate.setText(R.string.activity_about_check_update);
                AboutActivity.this.tvCheckUpdate.setTextColor(AboutActivity.this.getResources().getColor(R.color.text_gray));
                baseDialog.dismiss();
                UIData uiData = UIData.create();
                uiData.setDownloadUrl(downloadUrl);
                // Downloads the APK directly into a download folder under the app's external files
                // directory, always fetching again even if a file exists. It uses no in-app
                // progress dialog and shows a failure dialog on error. The content-text suffix
                // %d%% is a format pattern that renders a percentage such as 45%.
                AllenVersionChecker.getInstance().downloadOnly(uiData).setDirectDownload(true).setForceRedownload(true).setShowNotification(true).setShowDownloadingDialog(false).setShowDownloadFailDialog(true).setDownloadAPKPath(AboutActivity.this.getExternalFilesDir("") + "/download/").setNotificationBuilder(NotificationBuilder.create().setRingtone(true).setIcon(R.mipmap.download_icon).setTicker(String.format(AboutActivity.this.getString(R.string.dong_dong_update), AboutActivity.this.getString(R.string.app_name))).setContentTitle(String.format(AboutActivity.this.getString(R.string.dong_dong_update), AboutActivity.this.getString(R.string.app_name))).setContentText(AboutActivity.this.getString(R.string.downloading_updates) + "%d%%")).executeMission(AboutActivity.this.context);
                // Because no downloading dialog is shown, this note tells the user to follow
                // progress in the notification.
                new MaterialDialog.Builder(AboutActivity.this.context).content(String.format(AboutActivity.this.getString(R.string.dong_dong_update), AboutActivity.this.getString(R.string.app_name)) + AboutActivity.this.getString(R.string.view_download_progress)).positiveText(R.string.confirm).show();
            }
        });
        // Cancel only closes the dialog, so "isHaveUpdate" stays "1" and the label stays
        // highlighted.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });
        baseDialog.show();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
