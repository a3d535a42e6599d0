/*
 * Screen that changes either the login password or the device password, choosing the mode from the
 * title it shows. Confirm validates the fields by mode, checks that the new password was typed the
 * same twice, and sends one of two requests. `onHttpResponse` handles the reply. When a device
 * password change succeeds, it also stores the digest of the new password in
 * `ValueUtil.devicePassword`. That is the value the alarm settings screen checks typed passwords
 * against.
 */
package com.quateria.smartsocket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.quateria.smartsocket.R;
import com.quateria.smartsocket.rev.Result;
import com.quateria.smartsocket.util.HttpRequest;
import com.quateria.smartsocket.util.ResultCode;
import com.quateria.smartsocket.util.ValueUtil;

import java.net.SocketTimeoutException;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.EditTextUtil;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.MD5Util;
import zuo.biao.library.util.StringUtil;

public class ChangePwActivity extends BaseActivity implements OnBottomDragListener, View.OnClickListener, OnHttpResponseListener {

    /**
     * 是否修改登录密码，false为修改设备密码
     */
    private boolean isChangeLoginPw = true;

    private EditText etOldPw, etNewPw, etNewPwAgain;

    //Activity
    //<editor-fold desc="override">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing this screen as the bottom-drag listener makes a drag along the bottom act as
        // Back through `onDragBottom`.
        setContentView(R.layout.activity_change_pw, this);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(R.id.top_view).init();
    }


    @Override
    public void onDragBottom(boolean rightToLeft) {
        onBackPressed();
    }

    //</editor-fold>

    //UI显示区(操作UI)
    //<editor-fold desc="UI显示区">
    @Override
    public void initView() {//必须调用
        autoSetTitle();

        // Mode depends on the title text: only a title equal to the "modify device password"
        // string selects device mode, and any other title means login mode.
        if (StringUtil.get(tvBaseTitle).equals(getString(R.string.modify_device_password))) {
            isChangeLoginPw = false;
        } else {
            isChangeLoginPw = true;
        }

        etOldPw = findView(R.id.et_old_password);
        etNewPw = findView(R.id.et_password);
        etNewPwAgain = findView(R.id.et_password_again);
        // The keyboard for the old-password field is shown after a 500 ms delay rather than
        // immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EditTextUtil.showKeyboard(ChangePwActivity.this, etOldPw);
            }
        }, 500);
    }
    //</editor-fold>

    //data
    //<editor-fold desc="事件处理区">

    @Override
    public void initData() {//必须调用
    }

    @Override
    public void initEvent() {//必须调用
        findView(R.id.btn_ok, this);
        findView(R.id.btn_cancel, this);
    }
    //</editor-fold>

    //点击事件处理
    //<editor-fold desc="点击事件处理">
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (isChangeLoginPw) {
                    // Login mode delegates checking of the old and new fields to
                    // `EditTextUtil.isInputedCorrect`. A false result ends the click without
                    // sending anything.
                    if (!(EditTextUtil.isInputedCorrect(this, etOldPw, 2))) {
                        return;
                    }

                    if (!(EditTextUtil.isInputedCorrect(this, etNewPw, 2))) {
                        return;
                    }
                } else {
                    // Device mode requires at least 4 characters and only letters or digits in
                    // both fields. Example: "ab1" fails the length check and "ab_12" fails the
                    // character check.
                    if (StringUtil.get(etOldPw).length() < 4 || StringUtil.get(etNewPw).length() < 4) {
                        showShortToast(R.string.device_password_less_than_4_digits);
                        return;
                    }

                    if (!(StringUtil.isNumberOrAlpha(StringUtil.get(etOldPw))) || !(StringUtil.isNumberOrAlpha(StringUtil.get(etNewPw)))) {
                        showShortToast(R.string.only_contain_letters_or_numbers);
                        return;
                    }
                }

                // Applies in both modes: the confirmation must match the new password exactly.
                if (!StringUtil.get(etNewPwAgain).equals(StringUtil.get(etNewPw))) {
                    showShortToast(R.string.inconsistent_password_entered_twice);
                    return;
                }

                if (!isChangeLoginPw) {
                    HttpRequest.changeDevicePassword(ValueUtil.userId, ValueUtil.deviceId, "1", StringUtil.get(etOldPw), StringUtil.get(etNewPw), "", this);
                } else {
                    HttpRequest.changePwByOld(ValueUtil.userId, StringUtil.get(etOldPw), StringUtil.get(etNewPw), this);
                }
                // The progress dialog opened after sending is closed at the top of
                // `onHttpResponse`.
                showProgressDialog(R.string.changing_password);

                break;
            case R.id.btn_cancel:
                onBackPressed();
                break;
        }
    }
    //</editor-fold>

    @Override
    protected void onPause() {
        // Hides the keyboard before the screen is paused.
        EditTextUtil.hideKeyboard(this, findView(R.id.rlChangePw));
        super.onPause();
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        dismissProgressDialog();
        if (e == null) {
            // Replies with any other request code are ignored apart from closing the progress
            // dialog.
            if (ValueUtil.CHANGE_PASSWORD_BY_OLD_CODE == requestCode || ValueUtil.CHANGE_DEVICE_PASSWORD_CODE == requestCode) {
                try {
                    Result result = JSON.parseObject(resultJson, Result.class);
                    if (result.getResult() == ResultCode.SUCCESS) {
                        if (ValueUtil.CHANGE_DEVICE_PASSWORD_CODE == requestCode) {
                            // Keeps the cached digest in step with the new device password, so
                            // later password checks on other screens accept it.
                            ValueUtil.devicePassword = MD5Util.MD5(StringUtil.get(etNewPw));
                        }
                        showShortToast(R.string.password_reset_complete);
                        finish();
                    } else if (result.getResult() == ResultCode.PASSWORD_ERROR) {
                        showShortToast(R.string.old_password_error);
                    } else {
                        // Any other non-success code is appended to the failure message.
                        showShortToast(getString(R.string.password_change_failed) + result.getResult());
                    }
                } catch (Exception e1) {
                    showShortToast(R.string.data_exception);
                }
            }
        } else if (e instanceof SocketTimeoutException) {
            showShortToast(R.string.time_out);
        } else {
            showShortToast(R.string.network_error);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
