/*
 * Runs the login screen. It validates the account and password, then sends the login request one
 * second later through HttpRequest. On success it keeps the user id in ValueUtil and saves the
 * phone, hashed password, user id and user name through DataKeeper before opening MainActivity.
 * Registration and password reset are both started for a result under one shared request code.
 * When either returns OK, its phone and password extras fill the form and login is triggered
 * automatically.
 */
package com.quateria.smartsocket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateria.smartsocket.R;
import com.quateria.smartsocket.rev.LoginRev;
import com.quateria.smartsocket.util.HttpRequest;
import com.quateria.smartsocket.util.ResultCode;
import com.quateria.smartsocket.util.ValueUtil;

import java.net.SocketTimeoutException;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.EditTextUtil;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.MD5Util;
import zuo.biao.library.util.StringUtil;

/**登陆页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,OnHttpResponseListener {
	/**
	 * One code serves both RegisterActivity and ForgetPwActivity launches, because both send back
	 * the same phone and password extras.
	 */
	private static final int GET_PHONE_AND_PASSWORD_REQUEST_CODE = 1;


	private EditText etAccount;
	private EditText etPassword;
	private ImageView ivViewPw;
	private Button btnLogin;

	/**
	 * False means the password is masked; each tap on the eye icon flips it.
	 */
	private boolean isViewPw = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityName("LoginActivity");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_login);

		// Display cutout mode exists from API 28 on; short-edge mode lets the full-screen layout
		// extend into the cutout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initImmersionBar() {
		super.initImmersionBar();
		mImmersionBar.transparentBar().init();
	}

	/**获取视图
	 */
	@Override
	public void initView() {
		etAccount = findView(R.id.et_account);
		etPassword = findView(R.id.et_password);
	}

	/**设置事件
	 */
	@Override
	public void initEvent() {
		findView(R.id.tv_regester,this);
		findView(R.id.tv_forget_pw,this);
		// Kept so the keyboard Done action and onActivityResult can trigger the same login path.
		btnLogin = findView(R.id.btn_login,this);

		ivViewPw = findView(R.id.ivViewPw,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the password is currently shown, it is masked again; otherwise
				// HideReturnsTransformationMethod shows the text as typed. The icon changes to
				// match.
				if (isViewPw) {
					ivViewPw.setImageResource(R.mipmap.view_password_p);
					etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					ivViewPw.setImageResource(R.mipmap.view_password);
					etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				isViewPw = !isViewPw;
			}
		});

		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view,int actionId,KeyEvent keyEvent) {
				// Only Done triggers a login, but returning true consumes every editor action.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					EditTextUtil.hideKeyboard(LoginActivity.this,etPassword);
					btnLogin.callOnClick();
				}
				return true;
			}
		});
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.tv_regester:{
				startActivityForResult(new Intent(this,RegisterActivity.class),GET_PHONE_AND_PASSWORD_REQUEST_CODE);
				break;
			}
			case R.id.tv_forget_pw:{
				startActivityForResult(new Intent(this,ForgetPwActivity.class),GET_PHONE_AND_PASSWORD_REQUEST_CODE);
				break;
			}

			case R.id.btn_login:{
				if (EditTextUtil.isInputedCorrect(this,etAccount,3) == false) {
					return;
				}

				if (EditTextUtil.isInputedCorrect(this,etPassword,2) == false) {
					return;
				}
				// The request goes out 1000 ms later, while the progress dialog below shows at
				// once.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						HttpRequest.login(StringUtil.get(etAccount),StringUtil.get(etPassword),LoginActivity.this);
					}
				},1000);

				showProgressDialog(R.string.logging_in);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Only RESULT_OK is handled, so a cancelled register or reset screen leaves the fields as
		// they were.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == GET_PHONE_AND_PASSWORD_REQUEST_CODE) {

				etAccount.setText(data.getStringExtra("phone"));
				etPassword.setText(data.getStringExtra("password"));

				// Goes through the same validation and delayed request as a manual tap.
				btnLogin.callOnClick();

			}
		}

	}

	@Override
	public void onHttpResponse(int requestCode,String resultJson,Exception e) {
		// Dismissed first, so no path below leaves the dialog open.
		dismissProgressDialog();
		if (e == null) {
			try {
				if (requestCode == ValueUtil.LOGIN_CODE) {
					LoginRev loginRev = JSON.parseObject(resultJson,LoginRev.class);
					if (loginRev.getResult()==ResultCode.SUCCESS) {
						// Kept in the static ValueUtil.userId for later use in this process.
						ValueUtil.userId = loginRev.getData().getUserid();

						DataKeeper.saveSocketData("phone",StringUtil.get(etAccount));
						// The password is stored as its MD5 digest rather than as typed.
						DataKeeper.saveSocketData("password",MD5Util.MD5(StringUtil.get(etPassword)));
						DataKeeper.saveSocketData("userid",loginRev.getData().getUserid());
						DataKeeper.saveSocketData("username",loginRev.getData().getUsername());

						startActivity(new Intent(this,MainActivity.class));
						// Finishing removes the login screen, so going back from MainActivity does
						// not return here.
						finish();
					} else if (loginRev.getResult()==ResultCode.ACCOUNT_NOT_EXIST) {
						showShortToast(R.string.account_does_not_exist);
					} else if (loginRev.getResult()==ResultCode.PASSWORD_ERROR) {
						showShortToast(R.string.wrong_password);
					} else {
						showShortToast(getString(R.string.login_failed)+loginRev.getResult());
					}
				}

			} catch (Exception exception) {
				// Covers parse failures and a null body or null data object alike.
				showShortToast(R.string.data_exception);
			}
		} else {
			// A timeout gets its own message; every other transport exception shows the generic
			// network error.
			if (e instanceof SocketTimeoutException) {
				showShortToast(R.string.time_out);
			} else {
				showShortToast(R.string.network_error);
			}
		}
	}

	@Override
	public void initData() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Activity getActivity() {
		return this;
	}


}
