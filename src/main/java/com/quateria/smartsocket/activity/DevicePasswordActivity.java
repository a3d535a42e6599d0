/*
 * Manages the current device's password through three rows: change opens ChangePwActivity, delete
 * asks for the current password, and the forgot row deletes it with a verification code. Delete by
 * password sends changeDevicePassword with type "2" and the typed password; the forgot path first
 * requests a code with getVcode type "3", then sends changeDevicePassword with type "3" and the
 * 6-digit code. Every server reply arrives in onHttpResponse, which closes the progress dialog,
 * shows the outcome, and on success stores "0" as the device password and finishes with RESULT_OK.
 * The countdown text in tvVcodeTime doubles as state: empty means a new code may be requested.
 */
package com.quateria.smartsocket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.rev.Result;
import com.quateria.smartsocket.util.HttpRequest;
import com.quateria.smartsocket.util.ResultCode;
import com.quateria.smartsocket.util.ValueUtil;

import java.net.SocketTimeoutException;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.StringUtil;

public class DevicePasswordActivity extends BaseActivity implements OnBottomDragListener, View.OnClickListener, OnHttpResponseListener {

    /**
     * The latest input dialog shown; kept so a successful password change can close it, since
     * those dialogs do not close themselves.
     */
    private MaterialDialog dialog;
    /**
     * Shows the seconds left before another code can be requested; whether its text is empty is
     * how onClick chooses between asking for a new code and entering one already sent.
     */
    private TextView tvVcodeTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second argument registers this activity as the bottom-drag listener, which
        // onDragBottom turns into a back press.
        setContentView(R.layout.activity_device_password, this);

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
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        tvVcodeTime = findView(R.id.tvVcodeTime);
    }

    @Override
    public void initEvent() {
        // All three rows share onClick, which tells them apart by view id.
        findView(R.id.ll_change_device_pw, this);
        findView(R.id.ll_delete_device_pw, this);
        findView(R.id.ll_forget_device_pw, this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_change_device_pw:
                Intent intent = new Intent(DevicePasswordActivity.this, ChangePwActivity.class);
                intent.putExtra("INTENT_TITLE", getString(R.string.modify_device_password));
                startActivity(intent);
                break;
            case R.id.ll_delete_device_pw:
                // autoDismiss(false) keeps the dialog open after Confirm so a wrong password can
                // be retyped; only Cancel or a successful reply closes it. The typed text is read
                // from the input field in the positive callback, which is why the input callback
                // does nothing.
                dialog = new MaterialDialog.Builder(context)
                        .title(R.string.verify_password)
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                        .inputRange(4, 20)
                        .input(getString(R.string.enter_device_password), null, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            }
                        })
                        .autoDismiss(false)
                        .canceledOnTouchOutside(false)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                showProgressDialog(R.string.deleting_password);
                                // Type "2" carries the typed password as the fourth argument; the
                                // reply is handled in onHttpResponse under
                                // CHANGE_DEVICE_PASSWORD_CODE.
                                HttpRequest.changeDevicePassword(ValueUtil.userId, ValueUtil.deviceId, "2", StringUtil.get(dialog.getInputEditText()), "", "", DevicePasswordActivity.this);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.ll_forget_device_pw:
                // Empty countdown text means no code is pending, so a confirm dialog offers to
                // request one; otherwise the code already sent is asked for directly.
                if (StringUtil.isEmpty(tvVcodeTime.getText().toString())) {
                    new MaterialDialog.Builder(context)
                            .content(R.string.reset_password)
                            .positiveText(R.string.get_vcode)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Requests a code for the signed-in user with type "3"; on
                                    // success onHttpResponse starts the countdown and opens the
                                    // code entry dialog.
                                    HttpRequest.getVcode("", ValueUtil.userId, "3", DevicePasswordActivity.this);
                                    showProgressDialog(R.string.getting_verification_code);
                                }
                            }).show();
                } else {
                    // The same dialog onHttpResponse opens after a fresh code request: exactly 6
                    // digits, sent as the last argument with type "3".
                    dialog = new MaterialDialog.Builder(context)
                            .title(R.string.verification_code)
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .inputRange(6, 6)
                            .input(getString(R.string.enter_verification_code), null, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                }
                            })
                            .autoDismiss(false)
                            .canceledOnTouchOutside(false)
                            .positiveText(R.string.delete_password)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    showProgressDialog(R.string.deleting_password);
                                    HttpRequest.changeDevicePassword(ValueUtil.userId, ValueUtil.deviceId, "3", "", "", StringUtil.get(dialog.getInputEditText()), DevicePasswordActivity.this);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            break;
        }
    }
    /**
     * Counts down from 60 with a self-reposting runnable: the first run drops time to 59 and shows
     * "59s", each later run fires a second after the last, and when time reaches 0 the text is
     * cleared, which lets the next forgot tap request a new code. It stops early once isAlive() is
     * false, so a closed screen is not updated.
     */
    private void setVcodeLoading() {
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            int time = 60;
            @Override
            public void run() {
                if (time > 0 && isAlive()) {
                    time--;
                    if (time == 0) {
                        tvVcodeTime.setText("");
                    } else {
                        tvVcodeTime.setText(time + "s");
                        handler.postDelayed(this, 1000);
                    }
                }
            }
        });
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // The progress dialog is closed first so that every outcome, errors included, leaves the
        // screen usable.
        dismissProgressDialog();

        if (e == null) {
            try {
                if (requestCode == ValueUtil.GET_VCODE_CODE) {//获取验证码
                    Result result = JSON.parseObject(resultJson, Result.class);
                    if (result.getResult() == ResultCode.SUCCESS) {
                        // The countdown starts before the dialog opens, so reopening the forgot
                        // row while it runs goes straight to code entry.
                        setVcodeLoading();
                        showShortToast(R.string.verification_code_sent);
                        dialog = new MaterialDialog.Builder(context)
                                .title(R.string.verification_code)
                                .inputType(InputType.TYPE_CLASS_NUMBER)
                                .inputRange(6, 6)
                                .input(getString(R.string.enter_verification_code), null, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    }
                                })
                                .autoDismiss(false)
                                .canceledOnTouchOutside(false)
                                .positiveText(R.string.delete_password)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        showProgressDialog(R.string.deleting_password);
                                        HttpRequest.changeDevicePassword(ValueUtil.userId, ValueUtil.deviceId, "3", "", "", StringUtil.get(dialog.getInputEditText()), DevicePasswordActivity.this);
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else if (result.getResult() == ResultCode.ACCOUNT_NOT_EXIST) {
                        showShortToast(R.string.account_does_not_exist);
                    } else {
                        showShortToast(getString(R.string.captcha_acquisition_failed)+result.getResult());
                    }
                } else if (requestCode == ValueUtil.CHANGE_DEVICE_PASSWORD_CODE) {//改变设备密码
                    Result result = JSON.parseObject(resultJson, Result.class);
                    if (result.getResult() == ResultCode.SUCCESS) {
                        // The shared ValueUtil.devicePassword is set to "0" once the password is
                        // removed.
                        ValueUtil.devicePassword = "0";
                        showShortToast(R.string.password_deleted_successfully);
                        // Closes the input dialog that stayed open because of autoDismiss(false).
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        setResult(RESULT_OK);
                        finish();
                    } else if (result.getResult() == ResultCode.PASSWORD_ERROR) {
                        showShortToast(R.string.wrong_password);
                    } else if (result.getResult() == ResultCode.VERIFICATION_CODE_ERROR) {
                        showShortToast(R.string.verification_code_error);
                    } else if (result.getResult() == ResultCode.VERIFICATION_CODE_INVALID) {
                        showShortToast(R.string.verification_code_has_expired);
                    } else {
                        showShortToast(getString(R.string.deleting_password_failed)+result.getResult());
                    }
                }

            } catch (Exception ex) {
                showShortToast(R.string.data_exception);
            }
        } else if (e instanceof SocketTimeoutException) {
            showShortToast(R.string.time_out);
        } else {
            showShortToast(R.string.network_error);
        }
    }
}
