/*
 * Runs the password-reset screen, which works by phone verification code. The user first requests
 * a code for the entered phone number. Then the user submits the number, the code and a new
 * password. Both requests go through HttpRequest with this activity as the listener, and
 * onHttpResponse tells their replies apart by request code. A successful code request starts a
 * 60-second countdown on the send button. A successful reset hands the number and new password
 * back to the caller as the activity result, then closes the screen.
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

public class ForgetPwActivity extends BaseActivity implements OnBottomDragListener, View.OnClickListener, OnHttpResponseListener {
		private EditText etVcode;
		private EditText etPassword;
		private EditText etPasswordAgain;
		private EditText etTel;
		/**
		 * Kept so the countdown can relabel and disable it; it is assigned in initEvent, which
		 * onCreate calls after initView.
		 */
		private Button btnSendVcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_forget_pw, this);
	
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initImmersionBar() {
		super.initImmersionBar();
		// Pads the status bar area onto top_view and lets the layout adjust while the soft
		// keyboard is open.
		mImmersionBar.statusBarView(R.id.top_view).keyboardEnable(true).init();
	}
	@Override
	public void onDragBottom(boolean rightToLeft) {
		// Both drag directions simply go back, so rightToLeft is not used.
		onBackPressed();
	}
	
	/**获取视图
	 */
	@Override
	public void initView() {
		etTel =  findView(R.id.et_id);
		etVcode = findView(R.id.et_vcode);
		etPassword = findView(R.id.et_password);
		etPasswordAgain = findView(R.id.et_password_again);
		// Opens the keyboard on the phone field 500 ms after setup instead of at once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				EditTextUtil.showKeyboard(ForgetPwActivity.this,etTel);
			}
		},500);
	}

	/**设置事件
	 */
	@Override
	public void initEvent() {
		btnSendVcode = findView(R.id.btnGetVcode,this);
		findView(R.id.btn_ok, this);
		findView(R.id.btn_cancel, this);
	}
	
	/**点击事件
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnGetVcode:{
				// Each isInputedCorrect check returns early on failure, so no request is sent for
				// bad input; each field is checked with its own third argument.
				if (EditTextUtil.isInputedCorrect(this,etTel,3) == false) {
					return;
				}

				// The progress dialog opened next is closed at the start of onHttpResponse,
				// whatever the outcome.
				HttpRequest.getVcode(etTel.getText().toString(),"","2",this);
				showProgressDialog(R.string.getting_verification_code);
				break;
			}
			case R.id.btn_cancel:
				onBackPressed();
				break;
			case R.id.btn_ok:
				if (EditTextUtil.isInputedCorrect(this,etTel,3) == false) {
					return;
				}
				if (EditTextUtil.isInputedCorrect(this,etVcode,1) == false) {
					return;
				}
				if (EditTextUtil.isInputedCorrect(this,etPassword,2) == false) {
					return;
				}

				// The repeat field must match the password exactly, or a toast is shown and
				// nothing is sent.
				if (StringUtil.get(etPasswordAgain).equals(StringUtil.get(etPassword)) == false) {
					showShortToast(R.string.inconsistent_password_entered_twice);
					return;
				}

				HttpRequest.changeLoginPw(StringUtil.get(etTel),StringUtil.get(etPassword),StringUtil.get(etVcode),this);
				showProgressDialog(R.string.changing_password);
				break;
			default:
				break;
		}
	}

	/**
	 * The runnable reposts itself every 1000 ms on a Handler bound to the calling thread's looper.
	 * It counts down from 60: the first run, which is immediate, shows "59s", and 59 seconds later
	 * time reaches 0, which restores the label and re-enables the button. If isAlive() turns
	 * false, the countdown stops without reposting.
	 */
	private void setVcodeLoading() {
		Handler handler = new Handler();
//倒计时
		handler.post(new Runnable() {
			int time = 60;

			@Override
			public void run() {
				if (time>0 && isAlive()) {
					time = time-1;
					if (time==0) {
						btnSendVcode.setText(R.string.get_verification_code);
						btnSendVcode.setEnabled(true);
					} else {
						btnSendVcode.setText(time+"s");
						btnSendVcode.setEnabled(false);
						handler.postDelayed(this,1000);
					}
				}

			}
		});
	}
	
	@Override
	protected void onPause() {
		// Hides the keyboard before the activity loses focus.
		EditTextUtil.hideKeyboard(this,findView(R.id.rlFindPw));
		super.onPause();
	}

	@Override
	public void onHttpResponse(int requestCode,String resultJson,Exception e) {
		// Dismissed first, so every path below, error or success, leaves no dialog showing.
		dismissProgressDialog();
		if (e == null) {
			try {
				if (requestCode == ValueUtil.GET_VCODE_CODE) {
					// A parse failure, or a null result that makes getResult throw, lands in the
					// catch and shows the data-exception toast.
					Result result = JSON.parseObject(resultJson,Result.class);
					if (result.getResult()==ResultCode.SUCCESS) {
						setVcodeLoading();
						EditTextUtil.showKeyboard(this,etVcode);
						showShortToast(R.string.verification_code_sent);
					} else if (result.getResult()==ResultCode.ACCOUNT_NOT_EXIST) {
						showShortToast(R.string.account_does_not_exist);
					} else {
						// Any other result code is appended to the failure message, so the raw
						// code is visible.
						showShortToast(getString(R.string.captcha_acquisition_failed)+result.getResult());
					}
				} else if (requestCode == ValueUtil.CHANGE_PASSWORD_CODE) {
					Result result = JSON.parseObject(resultJson,Result.class);
					if (result.getResult()==ResultCode.SUCCESS) {
						showShortToast(R.string.password_reset_complete);
						// LoginActivity reads these phone and password extras to fill its form and
						// log in.
						Intent intent = new Intent();
						intent.putExtra("phone",StringUtil.get(etTel));
						intent.putExtra("password",StringUtil.get(etPassword));
						setResult(Activity.RESULT_OK,intent);
						finish();
					} else if (result.getResult()==ResultCode.ACCOUNT_NOT_EXIST) {
						showShortToast(R.string.account_does_not_exist);
					} else if (result.getResult()==ResultCode.VERIFICATION_CODE_ERROR) {
						showShortToast(R.string.verification_code_error);
					} else if (result.getResult()==ResultCode.VERIFICATION_CODE_INVALID) {
						showShortToast(R.string.verification_code_has_expired);
					} else {
						showShortToast(getString(R.string.password_change_failed)+result.getResult());
					}
				}
			} catch (Exception exception) {
				showShortToast(R.string.data_exception);
			}
		} else {
			// A timeout gets its own message; every other transport exception is reported as a
			// network error.
			if (e instanceof SocketTimeoutException) {
				showShortToast(R.string.time_out);
			} else {
				showShortToast(R.string.network_error);
			}
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void initData() {
	}

}
