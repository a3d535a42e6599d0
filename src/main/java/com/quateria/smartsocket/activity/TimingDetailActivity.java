/*
 * Edits an existing socket timing or adds a new one and sends it to the device as a command. A
 * "timing" intent extra switches to edit mode, and "socket_status" supplies custom outlet names.
 * The user picks an outlet, a time and repeat days. The repeat choice is kept in
 * selectedIndex/selectedIndices, which initTiming, the repeat dialogs and sendCmd all share. On
 * OK, edit mode reuses the timing's own number, while add mode first asks the server for the next
 * free number (1–15). sendCmd then encodes everything into a command, sends it over SocketManager,
 * and finishes with RESULT_OK on success.
 */
package com.quateria.smartsocket.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.qqtheme.framework.picker.TimePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.interfaces.OnSocketResponseListener;
import com.quateria.smartsocket.model.SocketStatus;
import com.quateria.smartsocket.model.Timing;
import com.quateria.smartsocket.util.CmdDataUtil;
import com.quateria.smartsocket.util.HttpRequest;
import com.quateria.smartsocket.util.ResultCode;
import com.quateria.smartsocket.util.SocketManager;
import com.quateria.smartsocket.util.ValueUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinner;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.StringUtil;

/**
 * 定时设置（添加、修改）页面
 */
public class TimingDetailActivity extends BaseActivity implements OnBottomDragListener {

	private NiceSpinner socketSpinner;
	private LinearLayout llDatePicker;
	private TimePicker picker;
	private TextView tvWeek;
	private RadioButton radioOpen;
	/**
	 * Null means add mode; non-null means the screen edits this timing.
	 */
	private Timing timing = null;
	private SocketStatus socketStatus;
	/**
	 * Position in the repeat dialog: 0 only once, 1 every day, 2 Monday to Friday, 3 custom.
	 */
	private int selectedIndex = 0;
	/**
	 * Chosen day indices, 0 = Monday through 6 = Sunday; kept in ascending order because sendCmd
	 * uses Arrays.binarySearch on it.
	 */
	private Integer[] selectedIndices = new Integer[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timing_detail, this);
		if(getIntent().getSerializableExtra("timing") != null) {
			timing = (Timing) getIntent().getSerializableExtra("timing");
		}
		socketStatus = (SocketStatus) getIntent().getSerializableExtra("socket_status");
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
	public void initView() {
		autoSetTitle();
		radioOpen = findView(R.id.radioOpen);
		tvWeek = findView(R.id.tvWeek);
		socketSpinner = findView(R.id.socketSpinner);
		String socketOneName;
		String socketTwoName;
		String socketThreeName;
		if (socketStatus == null) {
			socketOneName = getString(R.string.socket_1);
			socketTwoName = getString(R.string.socket_2);
			socketThreeName = getString(R.string.socket_3);
		} else {
			socketOneName = StringUtil.isEmpty(socketStatus.getSwitchonename(), true) ? getString(R.string.socket_1) : socketStatus.getSwitchonename();
			socketTwoName = StringUtil.isEmpty(socketStatus.getSwitchtwoname(), true) ? getString(R.string.socket_2) : socketStatus.getSwitchtwoname();
			socketThreeName = StringUtil.isEmpty(socketStatus.getSwitchthreename(), true) ? getString(R.string.socket_3) : socketStatus.getSwitchthreename();
		}
		// Spinner positions 0–2 are outlets 1–3 and position 3 is "all", which sendCmd maps to
		// socket number 255.
		List<String> socketDataset = new LinkedList<>(Arrays.asList(socketOneName, socketTwoName, socketThreeName, getString(R.string.socket_all)));
		socketSpinner.attachDataSource(socketDataset);
		llDatePicker = findView(R.id.llDatePicker);
		// 24-hour mode
		picker = new TimePicker(this, 3);
		picker.setUseWeight(false);
		picker.setCycleDisable(false);
		picker.setLabel(getString(R.string.hour), getString(R.string.minute));
		picker.setTextColor(Color.parseColor("#749FFF"));
		picker.setLabelTextColor(Color.parseColor("#749FFF"));//设置两个label标签（时和分）的字体颜色。
		picker.setRangeStart(0, 0);
		picker.setRangeEnd(23, 59);
		picker.setTopLineVisible(false);//设置是否显示头部的分隔线。
		int spacing = ConvertUtils.toPx(this, 15);
		picker.setTextPadding(spacing);
		// In edit mode the open/close radio group is hidden because the command type comes from
		// the existing timing; a new timing starts at the current time.
		if (timing != null) {
			findView(R.id.radio_group).setVisibility(View.GONE);
			findView(R.id.view).setVisibility(View.GONE);
			findView(R.id.view2).setVisibility(View.GONE);
			initTiming();
		} else {
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			int minute = Calendar.getInstance().get(Calendar.MINUTE);
			picker.setSelectedItem(hour, minute);
		}
		llDatePicker.addView(picker.getContentView());
	}

	private void initTiming() {
		try {
			// Reverses sendCmd's mapping: socket 255 selects "all" (position 3), and socket n
			// selects position n-1.
			if (timing.getSocketno() == 255) {
				socketSpinner.setSelectedIndex(3);
			} else {
				socketSpinner.setSelectedIndex(timing.getSocketno()-1);
			}
			picker.setSelectedItem(Integer.valueOf(timing.getHour()), Integer.valueOf(timing.getMinute()));
			// The week bitmask is rendered as a 7-digit binary string with Sunday first and Monday
			// last, e.g. week 31 gives "0011111", which is Monday to Friday.
			String tsbWeek = String.format("%07d", Integer.valueOf(Integer.toBinaryString(timing.getWeek())));
			if (tsbWeek.length() == 7) {
				// An all-zero mask leaves selectedIndex at 0 (only once) and tvWeek unchanged.
				if(!"0000000".equals(tsbWeek)) {
					if ("1111111".equals(tsbWeek)) {
						selectedIndex = 1;
						selectedIndices = new Integer[]{0, 1, 2, 3, 4, 5, 6};
						tvWeek.setText(R.string.every_day);
					} else if ("0011111".equals(tsbWeek)) {
						selectedIndex = 2;
						selectedIndices = new Integer[]{0, 1, 2, 3, 4};
						tvWeek.setText(R.string.monday_to_friday);
					} else {
						selectedIndex = 3;
						// The leading space fills index 0 so the seven digits sit at indices 1–7,
						// with index 7 being Monday and index 1 being Sunday.
						String[] strings = (" " + tsbWeek).split("");
						List<Integer> list = new ArrayList<>();
						// Walking the characters from right to left yields day indices in
						// ascending order. For "0100101" this gives Monday, Wednesday and Saturday
						// as {0, 2, 5}, already sorted for binarySearch.
						for (int i = 6; i >= 0 ; i--) {
							if("1".equals(strings[i+1])) {
								list.add(6-i);
							}
						}
						selectedIndices = list.toArray(new Integer[list.size()]);
						// Builds the label from Monday to Sunday by reading the digits from right
						// to left.
						StringBuffer stringBuffer = new StringBuffer()
								.append(("1".equals(strings[7]) ? context.getString(R.string.monday) + " " : ""))
								.append(("1".equals(strings[6]) ? context.getString(R.string.tuesday) + " " : ""))
								.append(("1".equals(strings[5]) ? context.getString(R.string.wednesday) + " " : ""))
								.append(("1".equals(strings[4]) ? context.getString(R.string.thursday) + " " : ""))
								.append(("1".equals(strings[3]) ? context.getString(R.string.friday) + " " : ""))
								.append(("1".equals(strings[2]) ? context.getString(R.string.saturday) + " " : ""))
								.append(("1".equals(strings[1]) ? context.getString(R.string.sunday) + " " : ""));
						tvWeek.setText(stringBuffer.toString());
					}
				}
			}
		} catch (Exception e) {
			// Any parse failure, such as a non-numeric hour or minute, only shows a toast and
			// keeps the defaults set so far.
			showShortToast(R.string.data_exception);
		}
	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvent() {
		findView(R.id.rlWeek, v -> {
			// The repeat dialog opens on the current selectedIndex, and choosing "customize" opens
			// a second dialog for picking individual days.
			new MaterialDialog.Builder(context)
					.title(R.string.repeat)
					.items(getString(R.string.only_once), getString(R.string.every_day), getString(R.string.monday_to_friday), getString(R.string.customize))
					.itemsCallbackSingleChoice(selectedIndex, (repeatDialog, itemView, which, text) -> {
						if (which == 3) {
							new MaterialDialog.Builder(context)
									.title(R.string.repeat)
									.items(getString(R.string.monday),
											getString(R.string.tuesday),
											getString(R.string.wednesday),
											getString(R.string.thursday),
											getString(R.string.friday),
											getString(R.string.saturday),
											getString(R.string.sunday))
									.itemsCallbackMultiChoice(selectedIndices,
											(daysDialog, days, dayTexts) -> {
												// Returning true accepts each tick or untick; the
												// selection is read only when the user confirms.
												return true;
											})
									.autoDismiss(false)
									.positiveText(R.string.confirm)
									.neutralText(R.string.clear)
									.onPositive((daysDialog, action) -> {
										// The dialog's selection is sorted and then reduced to a
										// preset where possible, so seven days become "every day"
										// and exactly Monday to Friday becomes index 2.
										selectedIndex = 3;
										selectedIndices = daysDialog.getSelectedIndices();
										Arrays.sort(selectedIndices);
										// Confirming with nothing ticked falls back to "only
										// once".
										if(selectedIndices.length == 0) {
											selectedIndex = 0;
											tvWeek.setText(R.string.only_once);
										} else if(selectedIndices.length == 7) {
											selectedIndex = 1;
											tvWeek.setText(R.string.every_day);
										} else if(Arrays.equals(selectedIndices, new Integer[]{0, 1, 2, 3, 4})) {
											selectedIndex = 2;
											tvWeek.setText(R.string.monday_to_friday);
										} else {
											selectedIndex = 3;
											StringBuffer buffer = new StringBuffer();
											for (Integer dayIndex : selectedIndices) {
												switch (dayIndex){
													case 0:
														buffer.append(getString(R.string.monday)+" ");
														break;
													case 1:
														buffer.append(getString(R.string.tuesday)+" ");
														break;
													case 2:
														buffer.append(getString(R.string.wednesday)+" ");
														break;
													case 3:
														buffer.append(getString(R.string.thursday)+" ");
														break;
													case 4:
														buffer.append(getString(R.string.friday)+" ");
														break;
													case 5:
														buffer.append(getString(R.string.saturday)+" ");
														break;
													case 6:
														buffer.append(getString(R.string.sunday)+" ");
														break;
												}
											}
											tvWeek.setText(buffer.toString());
										}
										// The dialog is dismissed by hand because
										// autoDismiss(false) keeps it open, so the Clear button
										// can empty the ticks without closing it.
										daysDialog.dismiss();
									})
									.onNeutral((daysDialog, action) -> daysDialog.clearSelectedIndices())
									.show();
						} else {
							// For the presets, the day set is replaced so it matches the label
							// that sendCmd will read.
							selectedIndex = which;
							tvWeek.setText(text);
							if(which == 0) {
								selectedIndices = new Integer[]{};
							} else if (which == 1) {
								selectedIndices = new Integer[]{0, 1, 2, 3, 4, 5, 6};
							} else if (which == 2) {
								selectedIndices = new Integer[]{0, 1, 2, 3, 4};
							}
						}
						return true;
					})
					.show();
		});
		findView(R.id.btnOk, v -> {
			if (timing != null) {
				// An existing timing is only re-sent when its number lies in the device's 1–15
				// range.
				if(timing.getTimingno() > 0 && timing.getTimingno() <= 15) {
					showProgressDialog(R.string.modifying_timing_settings);
					sendCmd(timing.getTimingno());
				} else {
					showShortToast(R.string.data_exception_and_delete);
				}
			} else {
				showProgressDialog(R.string.adding_timing_settings);
				// The number request depends on the open/close choice, because each type has its
				// own pool of up to 15 timings.
				HttpRequest.getNextNumber(ValueUtil.deviceId, radioOpen.isChecked() ? 1 : 0, new OnHttpResponseListener() {
					@Override
					public void onHttpResponse(int requestCode, String resultJson, Exception e) {
						if (e == null) {
							if (requestCode == ValueUtil.GET_NEXT_NUMBER_CODE) {
								try {
									JSONObject jsonObject = JSON.parseObject(resultJson);
									// On success, the progress dialog stays open until sendCmd's
									// socket reply; every other path dismisses it here.
									if (jsonObject.getInteger("result") == ResultCode.SUCCESS) {
										JSONObject nextNumber = JSON.parseObject(jsonObject.getString("data"));
										int number = nextNumber.getInteger("number");
										// A server number outside 1–15 is rejected before any
										// command is built.
										if(number > 0 && number <= 15) {
											sendCmd(number);
										} else {
											dismissProgressDialog();
											showShortToast(R.string.data_exception);
										}
									} else if (jsonObject.getInteger("result") == ResultCode.NUMBER_FULL) {
										dismissProgressDialog();
										String msg = radioOpen.isChecked()
												? getString(R.string.add_up_to_15_groups_timed_open)
												: getString(R.string.add_up_to_15_groups_timed_close);
										showShortToast(msg);
									} else {
										dismissProgressDialog();
										showShortToast(getString(R.string.add_timing_settings_failed) + jsonObject.getInteger("result"));
									}
								} catch (Exception e2) {
									dismissProgressDialog();
									showShortToast(R.string.data_exception);
								}
							}
						} else {
							dismissProgressDialog();
							if (e instanceof SocketTimeoutException) {
								showShortToast(R.string.time_out);
							} else {
								showShortToast(R.string.network_error);
							}
						}
					}
				});
			}
		});
	}

	private void sendCmd(int timingNo) {
		// Spinner position 0–2 becomes outlet 1–3; position 3 ("all") becomes 255.
		int socketNo = (socketSpinner.getSelectedIndex() + 1);
		if (socketSpinner.getSelectedIndex() == 3) {
			socketNo = 255;
		}
		int tsbWeek;
		int repeatTime;
		// The repeat mode is read from the label text: "only once" sends mask 0 with repeat type
		// 1, and "every day" sends mask 127 with repeat type 3.
		if (StringUtil.get(tvWeek).equals(getString(R.string.only_once))) {
			tsbWeek = Integer.valueOf("0000000", 2);
			repeatTime = 1;
		} else if (StringUtil.get(tvWeek).equals(getString(R.string.every_day))) {
			tsbWeek = Integer.valueOf("1111111", 2);
			repeatTime = 3;
		} else {
			// Any other label, including Monday to Friday, uses repeat type 2 with a mask built
			// from Sunday (i=6) down to Monday (i=0). For example, {0,1,2,3,4} gives "0011111",
			// which is 31.
			StringBuffer buffer = new StringBuffer();
			for (int i = 6; i >= 0; i--) {
				if(Arrays.binarySearch(selectedIndices, i) < 0) {
					buffer.append("0");
				} else {
					buffer.append("1");
				}
			}
			tsbWeek = Integer.valueOf(buffer.toString(), 2);
			repeatTime = 2;
		}
		int hour = Integer.valueOf(picker.getSelectedHour());
		int minute = Integer.valueOf(picker.getSelectedMinute());
		int cmdID;
		// A new timing takes its type from the radio button, while an edited one keeps its stored
		// type; open uses command 51 and otherwise 52.
		if (timing == null ? radioOpen.isChecked() : timing.getType() == 1) {
			cmdID = 51;
		} else {
			cmdID = 52;
		}
		// The six parameters are passed in this order: timing number, socket, repeat type, week
		// mask, hour, minute.
		byte[] settingCmdData = CmdDataUtil.getSettingCmdData("02", "PC", ValueUtil.deviceId, cmdID, new int[]{timingNo, socketNo, repeatTime, tsbWeek, hour, minute});
		SocketManager socketManager = new SocketManager(context);
		socketManager.sendCmdData(settingCmdData, 1, "", new OnSocketResponseListener() {
			@Override
			public void onSocketResponse(int requestCode, String resultJson, Exception e) {
				dismissProgressDialog();
				if (e == null) {
					// If the reply cannot be parsed, result stays -1 and the user sees the generic
					// failure toast.
					int result = -1;
					try {
						result = JSON.parseObject(resultJson).getInteger("result");
					} catch (Exception e2) {
					}
					// Only a successful reply sets RESULT_OK and closes the screen; other results
					// keep it open so the user can retry.
					if (result == ResultCode.SocketCode.SUCCESS) {
						showShortToast(R.string.execution_succeed);
						setResult(RESULT_OK);
						finish();
					} else if (result == ResultCode.SocketCode.DEVICE_NOT_CONNECTED) {
						showShortToast(R.string.device_not_connected);
					} else {
						showShortToast(R.string.execution_failed);
					}
				} else if (e instanceof IOException) {
					// An IO error, such as a socket timeout, is reported as an execution timeout.
					showShortToast(R.string.execution_timeout);
				} else {
					showShortToast(R.string.execution_failed);
				}
			}
		});
	}


	@Override
	public Activity getActivity() {
		return this;
	}

}
