/*
 * Screen that shows and edits a device's alarm-call settings. On creation it requests the current
 * settings, then `onHttpResponse` fills the call switch, the SMS switch and the phone text from
 * the reply. Tapping the call row switches alarm calls on or off, and tapping the phone row edits
 * the alarm number. Either change may first ask for the device password, then sends a change
 * request. The `key` field, set at click time, is shared state: `onHttpResponse` uses it to decide
 * which local value to update when a change succeeds.
 */
package com.quateria.smartsocket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.rev.AlarmCallSettingsRev;
import com.quateria.smartsocket.util.HttpRequest;
import com.quateria.smartsocket.util.ResultCode;
import com.quateria.smartsocket.util.ValueUtil;

import java.net.SocketTimeoutException;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.MD5Util;
import zuo.biao.library.util.StringUtil;

/**
 * Implements the click and HTTP listener interfaces itself, so every request in this screen
 * reports back to `onHttpResponse`, which tells the replies apart by request code.
 */
public class AlarmTelSettingActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {

    private TextView tvPhone;
    private Switch switchTel, switchSms;
    /**
     * Call-alarm state as last read from the server, where 1 means enabled. After a successful
     * change it is flipped locally rather than read back.
     */
    private int alarmCallStatus = 0;
    /**
     * Number-entry dialog kept as a field so that `onHttpResponse` can read the entered number
     * from it and dismiss it once the server accepts the change.
     */
    private MaterialDialog materialDialog;
    /**
     * Setting name sent with the latest change request. `onHttpResponse` also reads it to choose
     * between flipping the call state and showing the new number, so it must be set before the
     * request is sent.
     */
    private String key = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_tel_setting);
        initView();
        initData();
        initEvent();

        // The progress dialog opened here is closed at the top of `onHttpResponse`, whatever the
        // outcome.
        showProgressDialog(R.string.getting_alert_phone_settings);
        HttpRequest.getAlarmCallSettings(ValueUtil.userId, ValueUtil.deviceId, this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(R.id.top_view).init();
    }

    /**
     * Shared by both switches. It only restyles the switch text to the on or off style and sends
     * no request, so programmatic `setChecked` calls in `onHttpResponse` restyle the switches too.
     */
    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                ((Switch) buttonView).setSwitchTextAppearance(context, R.style.s_true_small);
            } else {
                ((Switch) buttonView).setSwitchTextAppearance(context, R.style.s_false_small);
            }
        }
    };

    @Override
    public void initView() {
        tvPhone = findView(R.id.tvPhone);
        switchTel = findView(R.id.switchTel);
        switchSms = findView(R.id.switchSms);
        switchTel.setOnCheckedChangeListener(changeListener);
        switchSms.setOnCheckedChangeListener(changeListener);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        findView(R.id.ll_tel, this);
        findView(R.id.ll_sms, this);
        findView(R.id.ll_phone, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tel:
                // Set before any dialog opens so that the dialog callbacks and the later response
                // all refer to the call setting.
                key = "alarmcall";
                // Turning alarm calls off needs a confirmation and possibly a password check.
                // Turning them on (status 0 or any other value) sends the value "1" straight away.
                if (alarmCallStatus == 1) {
                    new MaterialDialog.Builder(context)
                            .content(R.string.turn_off_alarm_call_notification)
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // A stored device password of exactly 32 characters is treated
                                    // as a digest to check the typed password against. Any other
                                    // length, including an empty or null value, skips the check
                                    // and sends the request directly.
                                    if (StringUtil.length(ValueUtil.devicePassword) == 32) {
                                        new MaterialDialog.Builder(context)
                                                .title(R.string.verify_password)
                                                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                                .inputRange(4, 20)
                                                .input(context.getString(R.string.enter_device_password), null, new MaterialDialog.InputCallback() {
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
                                                        // The password dialog has auto-dismiss turned off,
                                                        // so a wrong password leaves it open for another
                                                        // try. It is dismissed here only once the digest of
                                                        // the typed text equals the stored value.
                                                        if (MD5Util.MD5(StringUtil.get(dialog.getInputEditText())).equals(ValueUtil.devicePassword)) {
                                                            dialog.dismiss();
                                                            showProgressDialog(R.string.turning_off_alarm_call_notification);
                                                            HttpRequest.changeAlarmCallSettings(ValueUtil.userId, ValueUtil.deviceId, key, "0", AlarmTelSettingActivity.this);
                                                        } else {
                                                            CommonUtil.showShortToast(context, R.string.wrong_password);
                                                        }
                                                    }
                                                })
                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        // Taken when no 32-character device password is stored:
                                        // the alarm call is turned off without any password
                                        // prompt.
                                        showProgressDialog(R.string.turning_off_alarm_call_notification);
                                        HttpRequest.changeAlarmCallSettings(ValueUtil.userId, ValueUtil.deviceId, key, "0", AlarmTelSettingActivity.this);
                                    }
                                }
                            }).show();
                } else {
                    // Turning on sends "1", the same value that `onHttpResponse` treats as
                    // enabled.
                    showProgressDialog(R.string.opening_alarm_call_notification);
                    HttpRequest.changeAlarmCallSettings(ValueUtil.userId, ValueUtil.deviceId, key, "1", AlarmTelSettingActivity.this);
                }
                break;
            case R.id.ll_sms:
                break;
            case R.id.ll_phone:
                key = "alarmnumber";
                // Opens prefilled with the number currently shown, and accepts 1 to 11 phone-type
                // characters. Auto-dismiss is off, so the dialog stays open until the server
                // accepts the number or the user cancels.
                materialDialog = new MaterialDialog.Builder(context)
                        .title(R.string.modify_the_alarm_number)
                        .inputType(InputType.TYPE_CLASS_PHONE)
                        .inputRange(1, 11)
                        .input(getString(R.string.enter_the_alarm_number), StringUtil.get(tvPhone), new MaterialDialog.InputCallback() {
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
                            public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                                // Read once and held final so the nested password callback sends
                                // exactly the number that passed the format check, even if the
                                // field is edited later.
                                final String phone = StringUtil.get(dialog.getInputEditText());
                                // A malformed number only shows a toast and leaves the dialog open
                                // for correction.
                                if (!StringUtil.isPhone(phone)) {
                                    showShortToast(R.string.malformed_phone_number);
                                } else if (StringUtil.length(ValueUtil.devicePassword) == 32) {
                                    // Same digest check as for the call switch. On a match, only
                                    // the password dialog closes; the number dialog stays open
                                    // until the response arrives.
                                    new MaterialDialog.Builder(context)
                                            .title(R.string.verify_password)
                                            .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                            .inputRange(4, 20)
                                            .input(context.getString(R.string.enter_device_password), null, new MaterialDialog.InputCallback() {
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
                                                    if (MD5Util.MD5(StringUtil.get(dialog.getInputEditText())).equals(ValueUtil.devicePassword)) {
                                                        dialog.dismiss();
                                                        showProgressDialog(R.string.modifying_the_alert_number);
                                                        // The phone number itself is sent as the value for
                                                        // the "alarmnumber" key.
                                                        HttpRequest.changeAlarmCallSettings(ValueUtil.userId, ValueUtil.deviceId, key, phone, AlarmTelSettingActivity.this);
                                                    } else {
                                                        CommonUtil.showShortToast(context, R.string.wrong_password);
                                                    }
                                                }
                                            })
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } else {
                                    showProgressDialog(R.string.modifying_the_alert_number);
                                    // Taken when no 32-character device password is stored, so the
                                    // number is sent without a password prompt.
                                    HttpRequest.changeAlarmCallSettings(ValueUtil.userId, ValueUtil.deviceId, key, phone, AlarmTelSettingActivity.this);
                                }
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                // About 100 ms after the dialog is shown, the prefilled number is selected so that
                // typing replaces it rather than appending to it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        materialDialog.getInputEditText().selectAll();
                    }
                }, 100);
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // Runs first so the progress dialog closes on success, server error and network failure
        // alike.
        dismissProgressDialog();
        if (e == null) {
            // Any failure while parsing or reading the reply, such as malformed JSON or missing
            // data, is caught below and reported as a data exception.
            try {
                if (ValueUtil.GET_ALARM_CALL_SETTINGS_CODE == requestCode) {
                    AlarmCallSettingsRev alarmCallSettingsRev = JSON.parseObject(resultJson, AlarmCallSettingsRev.class);
                    if (alarmCallSettingsRev.getResult() == ResultCode.SUCCESS) {
                        // Example: alarmcall 1 checks the call switch and stores 1, so the next
                        // tap on the call row asks to turn it off; alarmcall 0 leaves it unchecked
                        // and the next tap turns it on.
                        switchTel.setChecked(alarmCallSettingsRev.getData().getAlarmcall() == 1);
                        alarmCallStatus = alarmCallSettingsRev.getData().getAlarmcall();
                        switchSms.setChecked(alarmCallSettingsRev.getData().getAlarmsma() == 1);
                        // With no alarm number on the server, the value stored locally under
                        // "phone" is shown instead.
                        if (StringUtil.isEmpty(alarmCallSettingsRev.getData().getAlarmnumber())) {
                            tvPhone.setText(DataKeeper.getSocketData("phone"));
                        } else {
                            tvPhone.setText(alarmCallSettingsRev.getData().getAlarmnumber());
                        }
                    } else {
                        showShortToast(R.string.acquisition_failed);
                    }
                } else if (ValueUtil.CHANGE_ALARM_CALL_SETTINGS_CODE == requestCode) {
                    // The change reply is read only for its result code; no new setting values are
                    // taken from it.
                    int result = JSON.parseObject(resultJson).getInteger("result");
                    if (result == ResultCode.SUCCESS) {
                        // The server returns no state, so the outcome is derived from `key`.
                        // Example: status 1 with a successful "alarmcall" change becomes 0 and the
                        // switch is unchecked.
                        if ("alarmcall".equals(key)) {
                            if (alarmCallStatus == 1) {
                                alarmCallStatus = 0;
                            } else {
                                alarmCallStatus = 1;
                            }
                            switchTel.setChecked(alarmCallStatus == 1);
                        } else if ("alarmnumber".equals(key)) {
                            // The new number is copied from the still-open dialog's edit text. On
                            // failure the dialog stays open, so the user can correct the number
                            // and retry.
                            if (materialDialog != null) {
                                tvPhone.setText(StringUtil.get(materialDialog.getInputEditText()));
                                materialDialog.dismiss();
                            }
                        }
                        showShortToast(R.string.successfully_modified);
                    } else {
                        // Appends the raw result code to the failure message so the server's code
                        // is visible.
                        showShortToast(getString(R.string.fail_to_edit) + result);
                    }
                }
            } catch (Exception e1) {
                showShortToast(R.string.data_exception);
            }
        } else if (e instanceof SocketTimeoutException) {
            showShortToast(R.string.time_out);
        } else {
            showShortToast(R.string.network_error);
        }
    }

    /**
     * Hands this screen to the base classes and listeners that ask for the current activity.
     */
    @Override
    public Activity getActivity() {
        return this;
    }
}
