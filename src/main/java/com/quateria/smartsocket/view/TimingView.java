/*
 * Shows one timer entry in TimingListActivity's list and turns its controls into device commands.
 * bindView fills the row from a Timing: action name, target socket, weekday text, time and an
 * enabled or dimmed look. The toggle button and the delete dialog each build a settings command
 * and send it through SocketManager with a tag. onSocketResponse reads that tag back to decide
 * what to update. The enable or disable value is kept in the period field between the click and
 * the reply, and is written into the data only when the reply reports success.
 */
package com.quateria.smartsocket.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.activity.TimingDetailActivity;
import com.quateria.smartsocket.activity.TimingListActivity;
import com.quateria.smartsocket.interfaces.OnSocketResponseListener;
import com.quateria.smartsocket.model.Timing;
import com.quateria.smartsocket.util.CmdDataUtil;
import com.quateria.smartsocket.util.ResultCode;
import com.quateria.smartsocket.util.SocketManager;
import com.quateria.smartsocket.util.ValueUtil;

import java.io.IOException;

import zuo.biao.library.base.BaseView;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.StringUtil;

/**
 * 定时信息View
 */
public class TimingView extends BaseView<Timing> implements OnSocketResponseListener {

    /**
     * Set in the constructor by casting the host Activity, so this view works only inside
     * TimingListActivity; its socketStatus supplies custom socket names and is forwarded to the
     * detail screen.
     */
    private TimingListActivity timingListActivity;
    private TextView tvName, tvWeek, tvTime, tvSocket;
    private Button btnStatus;
    private LinearLayout llTiming;
    private ImageView llDelete;
    private SwipeMenuLayout smlTiming;
    private ImageView ivTiming;
    private Switch switchStatus;
    /**
     * Period chosen by the last toggle click; onSocketResponse copies it into data when the device
     * confirms.
     */
    private int period;

    public TimingView(Activity activity, ViewGroup parent) {
        super(activity, R.layout.timing_view, parent);
        timingListActivity = (TimingListActivity) activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        tvName = findView(R.id.tvName);
        tvWeek = findView(R.id.tvWeek);
        tvTime = findView(R.id.tvTime);
        tvSocket = findView(R.id.tvSocket);
        btnStatus = findView(R.id.btnStatus);
        llTiming = findView(R.id.llTiming);
        llDelete = findView(R.id.llDelete);
        smlTiming = findView(R.id.smlTiming);
        ivTiming = findView(R.id.ivTiming);
        switchStatus = findView(R.id.switchStatus);
        return super.createView();
    }

    @Override
    public void bindView(Timing data) {
        // A null item is replaced by an empty Timing before it is stored, so the reads of
        // this.data below do not need null checks.
        super.bindView(data == null ? new Timing() : data);
        //名称数据绑定
        if (this.data.getType() == 1) {
            tvName.setText(R.string.timed_open);
        } else {
            tvName.setText(R.string.timed_off);
        }
        //插座序号受控信息显示
        if (this.data.getSocketno() == 255) {
            tvSocket.setText(R.string.socket_all);
        } else if (timingListActivity.socketStatus != null) {
            if (this.data.getSocketno() == 1) {
                if (StringUtil.isEmpty(timingListActivity.socketStatus.getSwitchonename(), true)) {
                    tvSocket.setText(R.string.socket_1);
                } else {
                    tvSocket.setText(timingListActivity.socketStatus.getSwitchonename());
                }
            } else if (this.data.getSocketno() == 2) {
                if (StringUtil.isEmpty(timingListActivity.socketStatus.getSwitchtwoname(), true)) {
                    tvSocket.setText(R.string.socket_2);
                } else {
                    tvSocket.setText(timingListActivity.socketStatus.getSwitchtwoname());
                }
            } else if (this.data.getSocketno() == 3) {
                if (StringUtil.isEmpty(timingListActivity.socketStatus.getSwitchthreename(), true)) {
                    tvSocket.setText(R.string.socket_3);
                } else {
                    tvSocket.setText(timingListActivity.socketStatus.getSwitchthreename());
                }
            }
        } else {
            if (this.data.getSocketno() == 1) {
                tvSocket.setText(R.string.socket_1);
            } else if (this.data.getSocketno() == 2) {
                tvSocket.setText(R.string.socket_2);
            } else if (this.data.getSocketno() == 3) {
                tvSocket.setText(R.string.socket_3);
            }
        }
        //周期显示
        String binaryWeek = String.format("%07d", Integer.valueOf(Integer.toBinaryString(this.data.getWeek())));
        // The week mask is first written in binary, then read back as a decimal number and
        // zero-padded to seven digits; for example, week 5 gives "101", then 101, then "0000101".
        // All zeros means run once, 127 means every day, and 31 means Monday to Friday.
        if ("0000000".equals(binaryWeek)) {
            tvWeek.setText(R.string.only_once);
        } else if ("1111111".equals(binaryWeek)) {
            tvWeek.setText(R.string.every_day);
        } else if ("0011111".equals(binaryWeek)) {
            tvWeek.setText(R.string.monday_to_friday);
        } else if (binaryWeek.length() == 7) {
            // The leading space keeps the seven digits at indices 1 to 7, so values[7] holds the
            // lowest bit (Monday) and values[1] holds the highest (Sunday). For example, "0000101"
            // lists Monday and Wednesday.
            String[] values = (" " + binaryWeek).split("");
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("1".equals(values[7]) ? context.getString(R.string.monday) + " " : "");
            stringBuffer.append("1".equals(values[6]) ? context.getString(R.string.tuesday) + " " : "");
            stringBuffer.append("1".equals(values[5]) ? context.getString(R.string.wednesday) + " " : "");
            stringBuffer.append("1".equals(values[4]) ? context.getString(R.string.thursday) + " " : "");
            stringBuffer.append("1".equals(values[3]) ? context.getString(R.string.friday) + " " : "");
            stringBuffer.append("1".equals(values[2]) ? context.getString(R.string.saturday) + " " : "");
            stringBuffer.append("1".equals(values[1]) ? context.getString(R.string.sunday) + " " : "");
            tvWeek.setText(stringBuffer.toString());
        }
        //时间显示
        String hour = "00";
        String minute = "00";
        // If the hour or minute can't be formatted, a toast is shown and the time stays at 00:00.
        // For example, hour 7 and minute 5 show as 07:05.
        try {
            hour = String.format("%02d", Integer.valueOf(this.data.getHour()));
            minute = String.format("%02d", Integer.valueOf(this.data.getMinute()));
        } catch (Exception e) {
            showShortToast(R.string.data_exception);
        }
        tvTime.setText(hour + ":" + minute);
        //打开/关闭显示
        if (this.data.getPeriod() == 0) {
            switchStatus.setChecked(false);
            ivTiming.setImageResource(R.mipmap.timing_logo_p);
            tvName.setTextColor(getColor(R.color.timing_not_open));
            tvSocket.setTextColor(getColor(R.color.timing_not_open));
            tvWeek.setTextColor(getColor(R.color.timing_not_open));
            tvTime.setTextColor(getColor(R.color.timing_not_open));
            tvWeek.setText(R.string.unopened);
        } else {
            switchStatus.setChecked(true);
            ivTiming.setImageResource(R.mipmap.timing_logo);
            tvName.setTextColor(getColor(R.color.white));
            tvSocket.setTextColor(getColor(R.color.white));
            tvWeek.setTextColor(getColor(R.color.white));
            tvTime.setTextColor(getColor(R.color.white));
        }

        //开关按钮点击事件
        btnStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only timer numbers 1 to 15 are accepted. For any other number nothing is sent
                // and the user is told to delete the entry.
                if (data.getTimingno() <= 0 || data.getTimingno() > 15) {
                    showShortToast(R.string.data_exception_and_delete);
                    return;
                }

                // When the timer is off, enabling it picks the period from the week mask: 0 gives
                // 1 (once), 127 gives 3 (every day), and any other mask gives 2 (repeating). When
                // the timer is on, the button sends 0 to turn it off.
                if (data.getPeriod() == 0) {
                    if (data.getWeek() == 0) {//单次
                        period = 1;
                    } else if (data.getWeek() == 127) {//每天
                        period = 3;
                    } else {//循环
                        period = 2;
                    }
                } else {
                    period = 0;
                }

                // Command 51 is used for open timers and 52 for off timers. The parameters go in
                // this order: timer number, socket, period, week, hour, minute.
                int cmd = data.getType() == 1 ? 51 : 52;
                int params[] = {data.getTimingno(), data.getSocketno(), period, data.getWeek(), Integer.valueOf(data.getHour()), Integer.valueOf(data.getMinute())};
                byte[] cmdData = CmdDataUtil.getSettingCmdData("02", "PC", ValueUtil.deviceId, cmd, params);
                // The progress message follows the current state: enabling when period is 0,
                // disabling otherwise.
                String msg = data.getPeriod() == 0 ? context.getString(R.string.opening_timing_settings) : context.getString(R.string.closing_timing_settings);
                // Tag 2 marks a toggle. onSocketResponse receives it back as requestCode.
                new SocketManager(context).sendCmdData(cmdData, 2, msg, TimingView.this);
            }
        });
        //整体点击事件
        llTiming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row opens the detail screen with request code 1. The screen gets the
                // timing, a title that depends on the type, and socketStatus only when it has
                // loaded.
                Intent intent = new Intent(context, TimingDetailActivity.class);
                if (timingListActivity.socketStatus != null) {
                    intent.putExtra("socket_status", timingListActivity.socketStatus);
                }
                intent.putExtra("INTENT_TITLE", data.getType() == 1 ? context.getString(R.string.modify_the_timing_to_open) : context.getString(R.string.modify_timing_off));
                intent.putExtra("timing", data);
                context.startActivityForResult(intent, 1);
            }
        });
        //删除按钮点击事件
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe menu is closed first so the row is back in place while the
                // confirmation dialog is showing.
                smlTiming.quickClose();
                new MaterialDialog.Builder(context)
                        .content(R.string.delete_timing_setting)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                int cmd = data.getType() == 1 ? 51 : 52;
                                // Delete uses the same command number as the toggle, with only the
                                // timer number and 0 as parameters. Tag 1 sends the reply to the
                                // delete branch.
                                int params[] = {data.getTimingno(), 0};
                                byte[] cmdData = CmdDataUtil.getSettingCmdData("02", "PC", ValueUtil.deviceId, cmd, params);
                                new SocketManager(context).sendCmdData(cmdData, 1, context.getString(R.string.deleting_timing_settings), TimingView.this);
                            }
                        })
                        .show();
            }
        });
    }


    @Override
    public void onSocketResponse(int requestCode, String resultJson, Exception e) {
        // When e is null a reply has arrived. result stays -1 if the JSON can't be parsed or has
        // no integer "result", because unboxing a missing value throws inside the try. A -1 then
        // falls through to the failure toast.
        if (e == null) {
            int result = -1;
            try {
                result = JSON.parseObject(resultJson).getInteger("result");
            } catch (Exception ex) {
            }
            if (result == ResultCode.SocketCode.SUCCESS) {
                if (requestCode == 1) {
                    // Tag 1 removes the row at this position. Tag 2 first commits the pending
                    // period and then reports the change, so listeners see the updated data.
                    onItemDeleteListener.onItemDelete(position);
                } else if (requestCode == 2) {
                    this.data.setPeriod(period);
                    onDataChangedListener.onDataChanged(position, 2);
                }
                showShortToast(R.string.execution_succeed);
            } else if (result == ResultCode.SocketCode.DEVICE_NOT_CONNECTED) {
                showShortToast(R.string.device_not_connected);
            } else {
                showShortToast(R.string.execution_failed);
            }
        } else {
            // An IOException is shown as a timeout; any other exception is shown as a general
            // failure.
            if (e instanceof IOException) {
                showShortToast(R.string.execution_timeout);
            } else {
                showShortToast(R.string.execution_failed);
            }
        }
    }

}
