/*
 * Shows a list of alarm messages for one device or for the whole account, and lets the user mark
 * them read or clear them. onCreate reads the optional device id and zone from the intent before
 * initData runs, because the hosted MessageRecyclerFragment is built from both values and
 * initEvent hides the edit button for a nonzero zone. Mark-read only touches the local SQLHelper
 * tables and the fragment. Clear first asks the server through HttpRequest.deleteMessage, and
 * onHttpResponse removes the same local rows only after a success result. Both paths send a
 * "badge_changed" broadcast.
 */
package com.quateria.smartsocket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.fragment.MessageRecyclerFragment;
import com.quateria.smartsocket.rev.Result;
import com.quateria.smartsocket.util.HttpRequest;
import com.quateria.smartsocket.util.ResultCode;
import com.quateria.smartsocket.util.SQLHelper;
import com.quateria.smartsocket.util.ValueUtil;

import java.net.SocketTimeoutException;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

public class MessageActivity extends BaseActivity implements OnHttpResponseListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Without a "deviceid" extra, deviceid stays null and zone stays 0, and the menu handlers
        // treat that as the all-devices case; the zone extra also falls back to 0 when it is
        // absent.
        if (getIntent() != null && getIntent().getStringExtra("deviceid") != null) {
            deviceid = getIntent().getStringExtra("deviceid");
            zone = getIntent().getIntExtra("zone", 0);
            autoSetTitle();
        }
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initImmersionBar(){
        super.initImmersionBar();
        mImmersionBar.statusBarView(R.id.top_view).init();
    }


    private Button btnEdit;
    /**
     * Null means every device of the signed-in user; otherwise reads, local clears and server
     * deletes are limited to this one device.
     */
    private String deviceid;
    /**
     * A value above 0 hides the edit button in initEvent, so that screen offers neither mark-read
     * nor clear.
     */
    private int zone;
    private SQLHelper sqlHelper;

    @Override
    public void initView() {


    }

    /**
     * Created in initData; the menu handlers and onHttpResponse call it, so initData must run
     * before any click can arrive.
     */
    private MessageRecyclerFragment sonFragment;

    @Override
    public void initData(){
        sonFragment = MessageRecyclerFragment.createInstance(deviceid, zone);
        fragmentManager.beginTransaction().add(R.id.flMessageFragment, sonFragment).show(sonFragment).commit();
        sqlHelper = new SQLHelper(context);
        if (deviceid != null) {
            // Runs only for a single-device screen, as soon as its messages are opened.
            sqlHelper.setNoAlarm(deviceid);
        }
    }

    @Override
    public void initEvent() {
        btnEdit = findView(R.id.btnEdit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
        if (zone > 0) {
            btnEdit.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a fresh popup from R.menu.message_menu on every tap of the edit button.
     */
    private void showPopupMenu(View v){
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.getMenuInflater().inflate(R.menu.message_menu, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.readAll:
                        // Mark-read sends no request: it clears the matching local rows, then
                        // reloads the fragment with the "readall" tag.
                        if (deviceid == null) {
                            sqlHelper.clearTable();
                        } else {
                            sqlHelper.clearTableByDeviceId(deviceid);
                        }
                        sonFragment.refreshList("readall");
                        // The extra carries an empty string, so only its presence matters to a
                        // receiver.
                        Intent intent = new Intent("badge_changed");
                        intent.putExtra("refresh", "");
                        sendBroadcast(intent);
                        break;
                    case R.id.clear:
                        // Asking the fragment first avoids a confirm dialog and a server round
                        // trip when the list is already empty.
                        if (sonFragment.isHaveMessage()) {
                            if (deviceid == null) {
                                new MaterialDialog.Builder(context)
                                        .title(R.string.clear_message)
                                        .content(R.string.clear_all_messages)
                                        .positiveText(R.string.confirm)
                                        .negativeText(R.string.cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                showProgressDialog(R.string.clearing_message);
                                                // Passes "0" where the single-device branch passes
                                                // deviceid; the third argument is "0" in both
                                                // branches.
                                                HttpRequest.deleteMessage(ValueUtil.userId, "0", "0", MessageActivity.this);
                                            }
                                        }).show();
                            } else {
                                new MaterialDialog.Builder(context)
                                        .title(R.string.clear_message)
                                        .content(R.string.clear_all_messages_for_device)
                                        .positiveText(R.string.confirm)
                                        .negativeText(R.string.cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                showProgressDialog(R.string.clearing_message);
                                                HttpRequest.deleteMessage(ValueUtil.userId, deviceid, "0", MessageActivity.this);
                                            }
                                        }).show();
                            }

                        } else {
                            showShortToast(R.string.no_message_record);
                        }
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // Dismissed before anything else, so the dialog closes on success, on a server failure, on
        // a parse failure and on a network error alike.
        dismissProgressDialog();
        if(e == null) {
            // 10: delete message request
            if(requestCode == ValueUtil.DELETE_MESSAGE_CODE) {
                try {
                    // A malformed body, or a null parse result, throws into the catch below and
                    // shows the data-exception toast instead of crashing.
                    Result result = JSON.parseObject(resultJson, Result.class);
                    if (result.getResult() == ResultCode.SUCCESS) {
                        // Local rows are removed only after the server confirms, with the same
                        // scope as the request: all rows when deviceid is null, otherwise only
                        // that device's rows.
                        if (deviceid == null) {
                            sqlHelper.clearTable();
                        } else {
                            sqlHelper.clearTableByDeviceId(deviceid);
                        }
                        Intent intent = new Intent("badge_changed");
                        intent.putExtra("refresh", "");
                        sendBroadcast(intent);
                        sonFragment.refreshList("clear");
                        showShortToast(R.string.cleared_successfully);
                    } else {
                        // The raw result code is appended to the failure text; for example, a code
                        // of 5 shows the message followed by "5".
                        showShortToast(getString(R.string.clear_failure) + result.getResult());
                    }
                } catch (Exception ex) {
                    showShortToast(R.string.data_exception);
                    return;
                }
            }
        }else if(e instanceof SocketTimeoutException){
            showShortToast(R.string.time_out);
        }else {
            showShortToast(R.string.network_error);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
