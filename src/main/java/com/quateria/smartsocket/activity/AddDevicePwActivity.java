/*
 * Lets the user set a device password by typing it twice. Clicking OK validates the entry in a
 * fixed order and, if it passes, sends it with the shared ValueUtil user and device ids. On a
 * successful reply the entered text is hashed with MD5 into ValueUtil.devicePassword, and the
 * screen finishes with RESULT_OK. Other replies and transport errors are reported as toasts while
 * the screen stays open for another try.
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

public class AddDevicePwActivity extends BaseActivity implements OnBottomDragListener, View.OnClickListener, OnHttpResponseListener {
    private EditText etPassword;
    private EditText etPasswordAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_pw, this);
        initView();
        initData();
        initEvent();
        // Show the keyboard once the layout has settled
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EditTextUtil.showKeyboard(AddDevicePwActivity.this, AddDevicePwActivity.this.etPassword);
            }
        }, 500L);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        this.mImmersionBar.statusBarView(R.id.top_view).init();
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        onBackPressed();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        // The fields are bound here rather than in initView. onCreate calls initEvent before
        // scheduling the delayed keyboard call, so etPassword is set by the time that call runs.
        this.etPassword = findView(R.id.et_password);
        this.etPasswordAgain = findView(R.id.et_password_again);
        findView(R.id.btn_ok, this);
        findView(R.id.btn_cancel, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            onBackPressed();
        } else if (id == R.id.btn_ok) {
            // The checks run in order: length, then character set, then match. For example, "ab1"
            // fails the length check, "ab_12" passes length but fails the letters-or-digits check,
            // and only then is the confirmation compared.
            if (StringUtil.get(this.etPassword).length() < 4) {
                showShortToast(R.string.device_password_less_than_4_digits);
            } else if (!StringUtil.isNumberOrAlpha(StringUtil.get(this.etPassword))) {
                showShortToast(R.string.only_contain_letters_or_numbers);
            } else if (!StringUtil.get(this.etPasswordAgain).equals(StringUtil.get(this.etPassword))) {
                showShortToast(R.string.inconsistent_password_entered_twice);
            } else {
                // The entered text is sent as typed; hashing happens only locally after the server
                // accepts it.
                HttpRequest.addDevicePassword(ValueUtil.userId, ValueUtil.deviceId, StringUtil.get(this.etPassword), this);
                showProgressDialog(R.string.adding_device_password);
            }
        }
    }

    @Override
    protected void onPause() {
        // Hides the keyboard opened in onCreate whenever the screen is paused, including when it
        // finishes.
        EditTextUtil.hideKeyboard(this, findView(R.id.rlAddPassword));
        super.onPause();
    }

    @Override
    public void onHttpResponse(int requestCode, String json, Exception e) {
        dismissProgressDialog();
        if (e == null) {
            if (requestCode == ValueUtil.ADD_DEVICE_PASSWORD_CODE) {
                try {
                    Result result = JSON.parseObject(json, Result.class);
                    if (result.getResult() == ResultCode.SUCCESS) {
                        // Reads the field again at reply time and stores its MD5 in the shared
                        // static, so this relies on the field being unchanged since the request.
                        ValueUtil.devicePassword = MD5Util.MD5(StringUtil.get(this.etPassword));
                        showShortToast(R.string.device_password_added_successfully);
                        // RESULT_OK tells the calling screen that the password was set; every
                        // other path leaves the result unset.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // The server's result code is shown after the failure text.
                        showShortToast(getString(R.string.device_password_addition_failed) + result.getResult());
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

    @Override
    public Activity getActivity() {
        return this;
    }
}
