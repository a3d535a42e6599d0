/*
 * Registers a new account by phone number, verification code and password. The send-code button
 * requests a code with HttpRequest.getVcode and, on success, starts a 60-step countdown that keeps
 * the button disabled. The register button validates all four fields and calls
 * HttpRequest.register. Both responses arrive in onHttpResponse, which routes on the request code;
 * a successful registration returns the phone and password to the caller with RESULT_OK and closes
 * the screen.
 */
package com.quateria.smartsocket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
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
import zuo.biao.library.util.StringUtil;

/**用户注册页面
 */
public class RegisterActivity extends BaseActivity implements OnBottomDragListener
		, View.OnClickListener, OnHttpResponseListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register, this);
		initView();
		initData();
		initEvent();
	}
    @Override
    protected void initImmersionBar(){
        super.initImmersionBar();
        // keyboardEnable lets the layout react when the soft keyboard opens over the form.
        mImmersionBar.statusBarView(R.id.top_view).keyboardEnable(true).init();
    }

	@Override
	public void onDragBottom(boolean rightToLeft) {
		onBackPressed();
	}
	
	private EditText etTel;
	private EditText etVcode;
	private EditText etPassword;
	private EditText etPasswordAgain;
	private Button btnSendVcode;

	@Override
	public void initView() {
		etTel = findView(R.id.et_id);
		etVcode = findView(R.id.et_vcode);
		etPassword = findView(R.id.et_password);
		etPasswordAgain = findView(R.id.et_password_again);
		// Delayed 500 ms so the window is ready before the keyboard is shown for the phone field.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				EditTextUtil.showKeyboard(RegisterActivity.this, etTel);
			}
		}, 500);
	}

	@Override
	public void initData() {

	}

	/**设置监听器
	 */
	@Override
	public void initEvent() {
		btnSendVcode = findView(R.id.btn_get_vcode, this);
		findView(R.id.btn_register, this);
		findView(R.id.btn_cancel, this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 点击事件
			case R.id.btn_register:
				// Checks run in screen order and each failure returns at once, so no request is
				// sent; the numeric argument selects the library's rule for that field.
				if (!EditTextUtil.isInputedCorrect(this, etTel, 3)) {
					return;
				}
				if(!EditTextUtil.isInputedCorrect(this, etVcode, 1)){
					return;
				}
				if (!EditTextUtil.isInputedCorrect(this,
						etPassword, 2)) {
					return;
				}
				// The two passwords are compared as text, and any difference stops registration
				// with a toast.
				if (!StringUtil.get(etPasswordAgain).equals(StringUtil.get(etPassword))) {
					showShortToast(R.string.inconsistent_password_entered_twice);
					return;
				}
				// The request goes out before the progress dialog opens; onHttpResponse dismisses
				// the dialog.
				HttpRequest.register(StringUtil.get(etTel), StringUtil.get(etPassword), StringUtil.get(etVcode), this);
				showProgressDialog(R.string.registering);
				break;
			case R.id.btn_get_vcode:
				// Only the phone number is validated before asking for a code.
				if (!EditTextUtil.isInputedCorrect(this, etTel, 3)) {
					return;
				}
				HttpRequest.getVcode(etTel.getText().toString(), "", "1", this);
				showProgressDialog(R.string.getting_verification_code);
				break;
			case R.id.btn_cancel:
				onBackPressed();
				break;
		}
	}

	/**
	 * Counts down once per second from 60 on the main thread. The first run shows "59s" at once,
	 * and each later run shows one less. The run that reaches 0 restores the button text and
	 * enables it again, about 59 s after the start.
	 */
	private void setVcodeLoading() {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			int time = 60;
			@Override
			public void run() {
				// The isAlive check ends the chain once the activity is gone, so no further post
				// follows.
				if(time > 0 && isAlive()) {
					time --;
					if(time == 0){
						btnSendVcode.setText(R.string.get_verification_code);
						btnSendVcode.setEnabled(true);
					}else {
						btnSendVcode.setText(time + "s");
						btnSendVcode.setEnabled(false);
						handler.postDelayed(this, 1000);
					}

				}
			}
		});

	}

	@Override
	protected void onPause() {
		// Hides the keyboard whenever the screen is paused, so it is not left open over the next
		// screen.
		EditTextUtil.hideKeyboard(this, findView(R.id.rlRegister));
		super.onPause();
	}

	@Override
	public void onHttpResponse(int requestCode, String resultJson, Exception e) {
		// Dismissed first, so every outcome, including a parse failure, closes the dialog.
		dismissProgressDialog();
		if(e == null) {
			try {
				// 3: get verification code, 1: register
				if (requestCode == ValueUtil.GET_VCODE_CODE) {
					Result result = JSON.parseObject(resultJson, Result.class);
					if (result.getResult() == ResultCode.SUCCESS) {
						// The countdown starts only after the server accepts the request, and
						// focus moves to the code field.
						setVcodeLoading();
						EditTextUtil.showKeyboard(this, etVcode);
						showShortToast(R.string.verification_code_sent);
					} else {
						if (result.getResult() == ResultCode.PHONE_IS_REGISTERED) {
							showShortToast(R.string.phone_number_is_already_registered);
						} else {
							showShortToast(getString(R.string.captcha_acquisition_failed) + result.getResult());
						}
					}
				} else if (requestCode == ValueUtil.REGISTER_CODE) {
					Result result = JSON.parseObject(resultJson, Result.class);
					if (result.getResult() == ResultCode.SUCCESS) {
						showShortToast(R.string.registration_success);
						Intent intent = new Intent();
						// The caller receives the phone and password exactly as they stand in the
						// fields now.
						intent.putExtra("phone", StringUtil.get(etTel));
						intent.putExtra("password", StringUtil.get(etPassword));
						setResult(RESULT_OK, intent);
						finish();
					} else {
						// Known codes get their own messages; any other code is appended to the
						// generic failure text.
						if (result.getResult() == ResultCode.VERIFICATION_CODE_ERROR) {
							showShortToast(R.string.verification_code_error);
						} else if (result.getResult() == ResultCode.VERIFICATION_CODE_INVALID) {
							showShortToast(R.string.verification_code_has_expired);
						} else if (result.getResult() == ResultCode.PHONE_IS_REGISTERED) {
							showShortToast(R.string.phone_number_is_already_registered);
						} else {
							showShortToast(getString(R.string.registration_failed) + result.getResult());
						}
					}
				}
			}catch (Exception ex) {
				showShortToast(R.string.data_exception);
				return;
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
