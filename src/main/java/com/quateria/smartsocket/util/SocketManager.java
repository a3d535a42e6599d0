/*
 * Sends one command byte array to a fixed command server over TCP and passes the reply text back
 * to an OnSocketResponseListener. The overloads fill in defaults: a string resource for the
 * loading text, a timeout of 0, and the password check turned on unless a flag is given. They all
 * end in the six-argument sendCmdData, which may first ask for the device password, then shows a
 * shared loading dialog when loadTips is non-empty, and then starts runCmd. runCmd connects,
 * writes and reads on a background thread. On the UI thread it then dismisses the dialog and
 * reports cmdCode with the reply or the exception.
 */
package com.quateria.smartsocket.util;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.InputType;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.interfaces.OnSocketResponseListener;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.MD5Util;
import zuo.biao.library.util.StringUtil;

public class SocketManager {

	private Context context;

	public SocketManager(Context context) {
		this.context = context;
	}


	public void sendCmdData(byte[] cmdData, final int cmdCode, final String loadTips, final OnSocketResponseListener listener) {
		sendCmdData(cmdData, cmdCode, loadTips, 0, listener);
	}

	/**
	 * The only overload that takes needPassword; every other overload sends with the password
	 * check turned on.
	 */
	public void sendCmdData(byte[] cmdData, final int cmdCode, final String loadTips, final boolean needPassword, final OnSocketResponseListener listener) {
		sendCmdData(cmdData, cmdCode, loadTips, 0, needPassword, listener);
	}

	public void sendCmdData(byte[] cmdData, final int cmdCode, final int loadTips, final OnSocketResponseListener listener) {
		// Here loadTips is a string resource id, resolved through the context before delegating.
		sendCmdData(cmdData, cmdCode, context.getResources().getString(loadTips), 0, listener);
	}

	public void sendCmdData(byte[] cmdData, final int cmdCode, final int loadTips, final int soTimeout, final OnSocketResponseListener listener) {
		sendCmdData(cmdData, cmdCode, context.getResources().getString(loadTips), soTimeout, listener);
	}

	public void sendCmdData(byte[] cmdData, final int cmdCode, final String loadTips, final int soTimeout, final OnSocketResponseListener listener) {
		sendCmdData(cmdData, cmdCode, loadTips, soTimeout, true, listener);
	}


	/**
	 * 执行socket操作
	 *  @param cmdData 要发送的cmd数据
	 * @param cmdCode 发送的cmd数据的类型
	 * @param loadTips 显示在ProgressDialog上的提示文字
	 * @param soTimeout 超时时间
	 * @param needPassword 是否需要设备密码
	 * @param listener
	 */
	public void sendCmdData(byte[] cmdData, final int cmdCode, final String loadTips, final int soTimeout, final boolean needPassword, final OnSocketResponseListener listener) {
		// The password dialog appears only when a password is required and
		// ValueUtil.devicePassword is 32 characters long, the length of an MD5 hex digest.
		// Otherwise the command is sent at once.
		if (needPassword && StringUtil.length(ValueUtil.devicePassword) == 32) {
			new MaterialDialog.Builder(context)
					.title(R.string.verify_password)
					.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
					.inputRange(4, 20)
					.input(context.getString(R.string.enter_device_password), null, new MaterialDialog.InputCallback() {
						// The input callback does nothing; the typed text is read only when the
						// confirm button is pressed.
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
							// The typed text is hashed with MD5Util.MD5 and compared with the
							// stored digest. On a match the flow continues exactly as in the
							// direct branch below.
							if (MD5Util.MD5(StringUtil.get(dialog.getInputEditText())).equals(ValueUtil.devicePassword)) {
								dialog.dismiss();
								if (!StringUtil.isEmpty(loadTips)) {
									if (progressDialog == null) {
										progressDialog = new ZLoadingDialog(context);
									}
									progressDialog.setLoadingBuilder(Z_TYPE.SINGLE_CIRCLE)//设置类型
											.setLoadingColor(Color.parseColor("#4F4F4F"))//颜色
											.setHintTextSize(14)//设置字体大小
											.setHintTextColor(Color.parseColor("#4F4F4F"))
											.setCanceledOnTouchOutside(false)
											.setHintText(loadTips);
									progressDialog.show();
								}
								runCmd(cmdData, cmdCode, listener, soTimeout);
							} else {
								// A wrong password only shows a toast. The dialog stays open
								// because autoDismiss is off, nothing is sent, and the listener is
								// not called.
								CommonUtil.showShortToast(context, R.string.wrong_password);
								return;
							}

						}
					})
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							// Cancel also closes any progress dialog shown by a hosting
							// BaseActivity. The listener is never called on this path.
							if (context instanceof BaseActivity) {
								((BaseActivity) context).dismissProgressDialog();
							}
							dialog.dismiss();

						}
					})
					.show();


		} else {
			if (!StringUtil.isEmpty(loadTips)) {
				// The loading dialog is created once per manager and reused by later calls, with
				// its hint text replaced each time.
				if (progressDialog == null) {
					progressDialog = new ZLoadingDialog(context);
				}
				progressDialog.setLoadingBuilder(Z_TYPE.SINGLE_CIRCLE)//设置类型
						.setLoadingColor(Color.parseColor("#4F4F4F"))//颜色
						.setHintTextSize(14)//设置字体大小
						.setHintTextColor(Color.parseColor("#4F4F4F"))
						.setCanceledOnTouchOutside(false)
						.setHintText(loadTips);
				progressDialog.show();
			}
			// runCmd returns at once; the reply arrives later through the listener.
			runCmd(cmdData, cmdCode, listener, soTimeout);
		}
	}

	/**
	 * Shared by both branches of sendCmdData, and dismissed by onPostExecute of whichever command
	 * finishes.
	 */
	private ZLoadingDialog progressDialog;

	private void runCmd(final byte[] cmdData, final int cmdCode, final OnSocketResponseListener listener, final int soTimeout) {
		// AsyncTask runs doInBackground off the UI thread and onPostExecute on it. A null return
		// means success.
		new AsyncTask<Void, Void, Exception>() {
			// Written by doInBackground and read by onPostExecute. It stays null whenever an
			// exception is returned.
			String result;

			@Override
			protected Exception doInBackground(Void... params) {
				Socket socket = new Socket();
				if (socket == null) {
					return new Exception("sendCmdData  AsyncTask.doInBackground  socket == null >> return;");
				}
				try {
					// 超时时间10秒
					socket.connect(new InetSocketAddress("cmd-server.example", ValueUtil.PORT), 10000);
					// A soTimeout of 0 means the 10000 ms default. Any other value, in
					// milliseconds, limits each blocking read.
					if (soTimeout != 0) {
						socket.setSoTimeout(soTimeout);
					} else {
						// 默认10秒
						socket.setSoTimeout(10000);
					}
					socket.getOutputStream().write(cmdData);
					InputStream is = socket.getInputStream();
					byte[] b = new byte[2048];
					// The reply is read until the server closes the connection, up to 2048
					// bytes. Only the bytes read are decoded, with the platform charset.
					int length, total = 0;
					// If the server keeps the connection open without filling the buffer, a read
					// times out and the exception is returned instead of a partial result.
					while (total < b.length && (length = is.read(b, total, b.length - total)) > 0) {
						total += length;
					}
					result = new String(b, 0, total);
					socket.close();
					return null;
				} catch (Exception e) {
					// The socket is also closed on failure. If that close throws, its exception is
					// reported in place of the original one.
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e1) {
							return e1;
						}
					}
					return e;
				}
			}

			@Override
			protected void onPostExecute(Exception e) {
				super.onPostExecute(e);
				// The shared dialog is dismissed even when this particular call never showed it.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (listener != null) {
					listener.onSocketResponse(cmdCode, result, e);
				}
			}
		}.execute();
	}

}
