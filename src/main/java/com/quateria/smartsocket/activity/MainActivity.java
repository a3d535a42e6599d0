/*
 * Drives the main screen after login. It shows a two-image banner, hosts the device list fragment,
 * keeps a message-count badge and an update badge, and opens the add-device, user-info and message
 * screens. onCreate binds the push account and builds the views through initView, initData and
 * initEvent, in that order. It then registers a receiver that adjusts the message count, starts
 * the storage permission flow through MainActivityPermissionsDispatcher, and may prompt about
 * disabled notifications and check for an app update. The stored isHaveUpdate flag is shared
 * state: the update listener sets it, the update dialog clears it, and onResume reads it to show
 * or hide the update badge.
 */
package com.quateria.smartsocket.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.NotificationBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.bumptech.glide.Glide;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.application.SocketApplication;
import com.quateria.smartsocket.fragment.SocketRecyclerFragment;
import com.quateria.smartsocket.rev.CheckUpdateRev;
import com.quateria.smartsocket.util.HttpRequest;
import com.quateria.smartsocket.util.ResultCode;
import com.quateria.smartsocket.util.SQLHelper;
import com.quateria.smartsocket.util.ValueUtil;
import com.quateria.smartsocket.view.BaseDialog;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import q.rorbin.badgeview.QBadgeView;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.StringUtil;

/**
 * Marks this activity for the permissions library. The dispatcher calls the annotated methods
 * below from the same package, so they must not be made private.
 */
@RuntimePermissions
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Action the receiver listens for. Senders put add, delete, title, refresh or clear extras on
     * it to change the message badge.
     */
    public static final String BROADCAST_ACTION = "badge_changed";
    /**
     * The two request codes go to startActivityForResult and are matched in onActivityResult,
     * which is how the user-info return is told apart from the add-device return.
     */
    private static final int LOGOUT_REQUEST_CODE = 1;
    private static final int ADD_DEVICE_REQUEST_CODE = 2;

    private BGABanner mAccordionBanner;
    private SocketRecyclerFragment socketRecyclerFragment;

    private QBadgeView badge;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Count shown on the message badge. initData loads it from the database, and the receiver then
     * adjusts it in memory, re-reading only on an oversized delete or a refresh.
     */
    private int messageCount;
    private SQLHelper sqlHelper;

    private Button btn_user_info;
    private QBadgeView badgeUpdate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActivityName("MainActivity");
        setContentView(R.layout.activity_main);

        // Binds push to the current user id, allows delivery across the whole day from 0:00 to
        // 23:59, and resumes push if it was paused.
        MiPushClient.setUserAccount(SocketApplication.getInstance(), ValueUtil.userId, null);
        MiPushClient.setAcceptTime(SocketApplication.getInstance(), 0, 0, 23, 59, null);
        MiPushClient.resumePush(SocketApplication.getInstance(), null);

        // initView must run before initData, which configures the banner that initView finds.
        // initEvent creates badgeUpdate, which onResume and the update listener both use.
        initView();
        initData();
        initEvent();

        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION);
        // Registered here and unregistered in onDestroy, so broadcasts update the badge for the
        // activity's whole lifetime, including while it is paused.
        registerReceiver(mBroadcastReceiver, filter);

        // Starts the storage permission flow. The dispatcher chooses between calling
        // checkNotification directly, showing the rationale dialog, or showing the system prompt.
        MainActivityPermissionsDispatcher.checkNotificationWithPermissionCheck(this);

        // Prompts only when notifications are off and nothing has been stored under
        // not_remind_notification. Once the neutral button stores "1", the check fails on every
        // later launch.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()
                && "".equals(DataKeeper.getSocketData("not_remind_notification"))) {
            // autoDismiss(false) keeps the dialog open after a button press, so each callback
            // below dismisses it itself.
            new MaterialDialog.Builder(context)
                    .title(R.string.notification_permission_not_open)
                    .content(R.string.turn_on_notification_permissions)
                    .positiveText(R.string.go_to_set)
                    .negativeText(R.string.cancel)
                    .neutralText(R.string.do_not_remind_again)
                    .autoDismiss(false)
                    .canceledOnTouchOutside(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Opens the system app-details settings page for this package, where
                            // the user can enable notifications.
                            Intent intent = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    .setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                            startActivity(intent);
                            dialog.dismiss();
                        }

                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            DataKeeper.saveSocketData("not_remind_notification", "1");
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

        // Skips the network check while isHaveUpdate is "1". The update dialog resets it to "0"
        // once the user chooses to download, so later launches check again.
        if(!"1".equals(DataKeeper.getSocketData("isHaveUpdate"))){
            HttpRequest.checkUpdate(updateListener);
        }
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showRationaleForStorage(final PermissionRequest request) {
        // API 26 and above get the read-and-write wording; older versions get the plain storage
        // text.
        String content = getString(Build.VERSION.SDK_INT >= 26 ? R.string.allow_read_and_write_permissions : R.string.allow_storage_permissions);
        new MaterialDialog.Builder(context)
                .title(R.string.AddDeviceActivity_permission_request)
                .content(content)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.AddDeviceActivity_allow)
                .negativeText(R.string.AddDeviceActivity_refuse)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // proceed asks the system for the permission. cancel goes through the
                        // request object to showDeniedForStorage.
                        request.proceed();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        request.cancel();
                    }
                })
                .show();
    }

    /**
     * Called by the dispatcher after a denial when the system would still show a rationale, so the
     * user can be asked again.
     */
    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showDeniedForStorage() {
        if (Build.VERSION.SDK_INT >= 26) {
            new MaterialDialog.Builder(context)
                    .title(R.string.storage_permission_denied)
                    .content(R.string.storage_permission_denied_no_alarm)
                    .canceledOnTouchOutside(false)
                    .positiveText(R.string.re_allow)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Restarts the whole check, which either shows the rationale again or
                            // re-asks the system.
                            MainActivityPermissionsDispatcher.checkNotificationWithPermissionCheck(MainActivity.this);
                        }
                    })
                    .negativeText(R.string.cancel)
                    .show();
        } else {
            showShortToast(R.string.storage_permission_denied);
        }
    }

    /**
     * Called after a denial when no rationale would be shown, meaning only the settings page can
     * still grant the permission.
     */
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showNeverAskForStorage() {
        if (Build.VERSION.SDK_INT >= 26) {
            new MaterialDialog.Builder(context)
                    .title(R.string.storage_do_not_remind_again)
                    .content(R.string.storage_do_not_remind_again_no_alarm)
                    .canceledOnTouchOutside(false)
                    .positiveText(R.string.go_to_set)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    .setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                            startActivity(intent);
                        }
                    })
                    .show();
        } else {
            showShortToast(R.string.storage_do_not_remind_again);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void checkNotification() {

    }

    /**
     * 显示更新弹框
     */
    private void showUpdateDialog(String title, String msg ,final String downloadUrl) {
        // Builds the custom two-button dialog from the given title and message. Confirm starts a
        // direct APK download; cancel only closes the dialog and leaves the stored flag and the
        // badge as they were.
        BaseDialog baseDialog = new BaseDialog(context, R.style.MyDialog,
                R.layout.custom_dialog_two_layout);
        ((TextView) baseDialog.findViewById(R.id.tv_title)).setText(title);

        // Turns literal backslash-n pairs from the server text into real line breaks. For example,
        // the four characters a, backslash, n, b become a, newline, b.
        msg = msg.replace("\\n", "\n");
        ((TextView) baseDialog.findViewById(R.id.tv_msg)).setText(msg);

        final Button commitButton = baseDialog.findViewById(R.id.versionchecklib_version_dialog_commit);
        Button cancelButton = baseDialog.findViewById(R.id.btnCancel);

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the pending flag and hides the update badge before the download starts,
                // so the next launch checks for updates again.
                DataKeeper.saveSocketData("isHaveUpdate", "0");
                badgeUpdate.setBadgeNumber(0);

                baseDialog.dismiss();

                UIData uiData = UIData.create();
                uiData.setDownloadUrl(downloadUrl);
                // Downloads straight to the external files dir plus /download/, re-downloading
                // even if a file already exists. No in-app progress dialog is shown; progress goes
                // to a ringing notification, and a failure dialog still appears.
                AllenVersionChecker
                        .getInstance()
                        .downloadOnly(uiData)
                        .setDirectDownload(true)
                        .setForceRedownload(true)
                        .setShowNotification(true)
                        .setShowDownloadingDialog(false)
                        .setShowDownloadFailDialog(true)
                        .setDownloadAPKPath(getExternalFilesDir("") + "/download/")
                        .setNotificationBuilder(NotificationBuilder.create()
                                .setRingtone(true)
                                .setIcon(R.mipmap.download_icon)
                                .setTicker(String.format(getString(R.string.dong_dong_update), getString(R.string.app_name)))
                                .setContentTitle(String.format(getString(R.string.dong_dong_update), getString(R.string.app_name)))
                                .setContentText(getString(R.string.downloading_updates) + "%d%%"))
                        .executeMission(context);

                // A confirm-only note built from the formatted update string followed by the
                // download-progress string.
                String msg = String.format(getString(R.string.dong_dong_update), getString(R.string.app_name)) + getString(R.string.view_download_progress);
                new MaterialDialog.Builder(context)
                        .content(msg)
                        .positiveText(R.string.confirm)
                        .show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.dismiss();
            }
        });

        baseDialog.show();
    }

    @Override
    public void initView() {
        mAccordionBanner = findView(R.id.banner_main_accordion);
    }

    @Override
    public void initData() {
        // Banner items are drawable resource ids, and Glide loads each id into its item view.
        mAccordionBanner.setAutoPlayAble(true);
        mAccordionBanner.setAdapter(new BGABanner.Adapter<ImageView, Integer>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, Integer model, int position) {
                Glide.with(itemView.getContext())
                        .load(model)
                        .into(itemView);
            }
        });

        List<Integer> data = new ArrayList<>();
        data.add(R.mipmap.banner);
        data.add(R.mipmap.banner2);
        mAccordionBanner.setData(R.layout.bga_banner_item_image, data, null);

        // Created for the current user id and placed in flSocketFragment. onActivityResult,
        // onResume and onPause call into it later.
        socketRecyclerFragment = SocketRecyclerFragment.createInstance(ValueUtil.userId);
        getSupportFragmentManager().beginTransaction().add(R.id.flSocketFragment, socketRecyclerFragment).show(socketRecyclerFragment).commit();

        // Badge pinned to the top end of rlMessage that displays messageCount.
        badge = new QBadgeView(this);
        badge
                .setBadgeTextSize(10, true)
                .setBadgeGravity(Gravity.END | Gravity.TOP)
                .setGravityOffset(0, 0, true)
                .setShowShadow(true)
                .bindTarget(findView(R.id.rlMessage));

        sqlHelper = new SQLHelper(context);

        // Initial count comes from SQLHelper as a long and is narrowed to int.
        messageCount = (int) sqlHelper.getCountByDeviceid("");
        refreshBadge();
    }

    /**
     * Shows the count when it is positive; zero or a negative count passes 0, which hides the
     * badge.
     */
    private void refreshBadge(){
        if (messageCount > 0) {
            badge.setBadgeNumber(messageCount);
        } else {
            badge.setBadgeNumber(0);
        }
    }

    @Override
    public void initEvent() {
        findView(R.id.btn_add_device, this);
        btn_user_info = findView(R.id.btn_user_info, this);
        findView(R.id.btn_message, this);

        // Badge on the user-info button. It is set to -1 for a plain dot while an update is
        // pending and to 0 to hide it.
        badgeUpdate = new QBadgeView(this);
        badgeUpdate
                .setBadgeTextSize(10, true)
                .setBadgeGravity(Gravity.END | Gravity.TOP)
                .setShowShadow(true)
                .bindTarget(btn_user_info);
    }

    @Override
    public void onClick(View v) {
        // Add-device and user-info open for a result handled in onActivityResult; the message
        // screen opens without one.
        switch (v.getId()) {
            case R.id.btn_add_device:
                startActivityForResult(new Intent(MainActivity.this, AddDeviceActivity.class),
                        ADD_DEVICE_REQUEST_CODE);
                break;
            case R.id.btn_user_info:
                startActivityForResult(new Intent(MainActivity.this, UserInfoActivity.class),
                        LOGOUT_REQUEST_CODE);
                break;
            case R.id.btn_message:
                startActivity(new Intent(MainActivity.this, MessageActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK acts. From user info it opens the login screen and finishes this one;
        // from add device it reloads the device list.
        if(resultCode == RESULT_OK){
            if(requestCode == LOGOUT_REQUEST_CODE){
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            }else if(requestCode == ADD_DEVICE_REQUEST_CODE){
                socketRecyclerFragment.refreshList();
            }
        }
    }

    /**
     * Set by the first back press and cleared 2000 ms later by the handler.
     */
    private boolean mIsExit = false;
    private Handler handler = new Handler();

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Double-back to exit. A press at 0 ms shows a toast and sets mIsExit; a second press
        // before 2000 ms finishes the activity, while one after that shows the toast again.
        // Returning true consumes the key either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsExit) {
                finish();
            } else {
                showShortToast(R.string.press_again_to_exit);
                mIsExit = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsExit = false;
                    }
                }, 2000);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onResume() {
        // The timer restarts on each resume and stops in onPause, so it runs only between the two.
        if(socketRecyclerFragment != null){
            socketRecyclerFragment.initTimer();
        }
        // Reads the stored flag, so the dot survives restarts until the user starts a download.
        if("1".equals(DataKeeper.getSocketData("isHaveUpdate"))){
            badgeUpdate.setBadgeNumber(-1);
        }else{
            badgeUpdate.setBadgeNumber(0);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if(socketRecyclerFragment != null) {
            socketRecyclerFragment.stopTimer();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * On a SUCCESS result it shows the dot and the dialog, then stores the flag along with title,
     * content and URL. A network error, another result code, or any exception while parsing or
     * reading the fields leaves everything unchanged.
     */
    OnHttpResponseListener updateListener = new OnHttpResponseListener() {
        @Override
        public void onHttpResponse(int requestCode, String resultJson, Exception e) {
            if (e == null && requestCode == ValueUtil.CHECK_APP_UPDATE_CODE) {
                try {
                    CheckUpdateRev checkUpdateRev = JSON.parseObject(resultJson, CheckUpdateRev.class);
                    if (checkUpdateRev.getResult() == ResultCode.SUCCESS) {
                        String title = checkUpdateRev.getData().getUpdatetitle();
                        String msg = checkUpdateRev.getData().getUpdatecontent();
                        final String downloadUrl = checkUpdateRev.getData().getDownloadurl();
                        badgeUpdate.setBadgeNumber(-1);
                        showUpdateDialog(title, msg, downloadUrl);
                        DataKeeper.saveSocketData("isHaveUpdate", "1");
                        DataKeeper.saveSocketData("updateTitle", title);
                        DataKeeper.saveSocketData("updateContent", msg);
                        DataKeeper.saveSocketData("updateUrl", downloadUrl);
                    }
                } catch (Exception ex) {
                }
            }
        }
    };

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
        // Deliberately does not call super, so no state is saved.
    }

    /**
     * Adjusts messageCount from the extras, tested in the order add, delete, refresh, clear; only
     * the first one that applies is used, then the badge is redrawn.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(BROADCAST_ACTION)){
                int add = intent.getIntExtra("add", 0);
                int delete = intent.getIntExtra("delete", 0);
                String title = intent.getStringExtra("title");

                // A non-empty title is shown as a toast on top of any count change.
                if(!StringUtil.isEmpty(title)){
                    showShortToast(title);
                }

                if(add > 0){
                    messageCount += add;
                }else if(delete > 0){
                    // A delete larger than the count re-reads the database instead of going
                    // negative. With a count of 3, delete 5 triggers a re-query, while delete 2
                    // leaves 1.
                    if(delete > messageCount){
                        messageCount = (int) sqlHelper.getCountByDeviceid("");
                    }else{
                        messageCount -= delete;
                    }
                } else if(intent.getStringExtra("refresh") != null) {
                    messageCount = (int) sqlHelper.getCountByDeviceid("");
                }else if(intent.getStringExtra("clear") != null) {
                    messageCount = 0;
                }

                refreshBadge();
            }
        }
    }
}
