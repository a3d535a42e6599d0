/*
 * Shows the signed-in user's saved user name and phone number, and lets the user rename the
 * account. initData reads both values from DataKeeper and writes them into the two text views.
 * Tapping the user-name row opens an input dialog whose confirm button sends
 * HttpRequest.changeUserName. Only a success result stores the new name back into DataKeeper,
 * updates the view, closes the dialog and sets RESULT_OK for the calling screen.
 */
package com.quateria.smartsocket.activity;

import android.app.Activity;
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
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.StringUtil;

public class PersonalInfoActivity extends BaseActivity implements OnBottomDragListener {


	private TextView tvUserName;
	private TextView tvTel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing this registers the activity as the bottom-drag listener, which is what makes
		// onDragBottom fire and go back.
		setContentView(R.layout.activity_personal_info, this);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initImmersionBar(){
		super.initImmersionBar();
		mImmersionBar.statusBarView(R.id.top_view).init();
	}

	@Override
	public void onDragBottom(boolean rightToLeft) {
		onBackPressed();
	}

	/**
	 * Copies of the stored values; the phone number is display-only on this screen.
	 */
	private String userName;
	private String tel;

	@Override
	public void initView() {
		tvUserName = findView(R.id.tvUserName);
		tvTel = findView(R.id.tvTel);
	}

	/**显示已保存的用户名和手机号
	 */
	@Override
	public void initData() {
		userName = DataKeeper.getSocketData("username");
		tel = DataKeeper.getSocketData("phone");
		tvUserName.setText(userName);
		tvTel.setText(tel);
	}

	/**设置监听器
	 */
	@Override
	public void initEvent() {
		findView(R.id.ll_user_name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built fresh on every tap and prefilled with the name now on screen, so a second
                // rename starts from the last successful one.
                final MaterialDialog dialog = new MaterialDialog.Builder(context)
                        .title(R.string.modify_username)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .inputRange(1, 20)
                        .input(getString(R.string.enter_your_user_name),
                                StringUtil.get(tvUserName), new MaterialDialog.InputCallback() {
                            // Left empty because the text is read from the edit field when confirm
                            // is pressed, not on each change.
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                            }
                        }).autoDismiss(false)
                        .canceledOnTouchOutside(false)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                                showProgressDialog(R.string.modifying_username);
                                // The response callback reads the name again from the still-open
                                // dialog, so the stored and displayed name is the text that was
                                // sent.
                                HttpRequest.changeUserName(ValueUtil.userId, StringUtil.get(dialog.getInputEditText()), new OnHttpResponseListener() {
                                    @Override
                                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                                        dismissProgressDialog();
                                        if(e == null) {
                                            // 14: user name modify request
                                            if(requestCode == ValueUtil.CHANGE_USER_NAME_CODE) {
                                                try {
                                                    Result result = JSON.parseObject(resultJson, Result.class);
                                                    if (result.getResult() == ResultCode.SUCCESS) {
                                                        DataKeeper.saveSocketData("username", StringUtil.get(dialog.getInputEditText()));
                                                        tvUserName.setText(StringUtil.get(dialog.getInputEditText()));
                                                        // Closed only on success; server failures and
                                                        // network errors keep it open.
                                                        dialog.dismiss();
                                                        showShortToast(R.string.successfully_modified);
                                                        // Lets the calling screen know the name changed.
                                                        setResult(RESULT_OK);
                                                    } else {
                                                        showShortToast(getString(R.string.fail_to_edit) + result.getResult());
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
                                });
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Needed because auto-dismiss is off; without it, cancel would
                                // leave the dialog open.
                                dialog.dismiss();
                            }
                        })
                        .show();
                        // Waits 100 ms after show so the input field is in place, then selects the
                        // old name so that typing replaces it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.getInputEditText().selectAll();
                            }
                        }, 100);
            }
        });
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
