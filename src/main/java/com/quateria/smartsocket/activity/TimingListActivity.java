/*
 * Hosts the timing list screen: it puts a TimingRecyclerFragment into its container and wires two
 * buttons around it. The clear button asks for confirmation in a dialog, then sends one settings
 * command through SocketManager. Only a success code in the reply makes the fragment refresh with
 * "clear". The add button opens TimingDetailActivity for a result, and any RESULT_OK coming back
 * makes the fragment refresh with "refresh". The socket status handed in by the launching intent
 * is passed on to the detail screen.
 */
package com.quateria.smartsocket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.fragment.TimingRecyclerFragment;
import com.quateria.smartsocket.interfaces.OnSocketResponseListener;
import com.quateria.smartsocket.model.SocketStatus;
import com.quateria.smartsocket.util.CmdDataUtil;
import com.quateria.smartsocket.util.ResultCode;
import com.quateria.smartsocket.util.SocketManager;
import com.quateria.smartsocket.util.ValueUtil;

import java.io.IOException;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.JSON;

public class TimingListActivity extends BaseActivity {

    /**
     * Taken from the "socket_status" extra in onCreate, so it is null when the launcher supplied
     * none; it is forwarded to the detail screen only when non-null.
     */
    public SocketStatus socketStatus;
    /**
     * Created in initData; the clear callback and onActivityResult both call it, so they depend on
     * onCreate having run initData first.
     */
    private TimingRecyclerFragment timingRecyclerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_list);
        socketStatus = (SocketStatus) getIntent().getSerializableExtra("socket_status");
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Pads the status bar through the top_view placeholder in this layout.
        mImmersionBar.statusBarView(R.id.top_view).init();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        timingRecyclerFragment = TimingRecyclerFragment.createInstance();
        // Adds the fragment into the flTimingFragment container; this is the only fragment this
        // screen manages.
        fragmentManager.beginTransaction().add(R.id.flTimingFragment, timingRecyclerFragment)
                .show(timingRecyclerFragment)
                .commit();
    }

    @Override
    public void initEvent() {
        findView(R.id.btnClear, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(context)
                        .title(R.string.delete_all)
                        .content(R.string.delete_all_timing_settings)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Builds one command carrying two set-contents entries, 51 and 52,
                                // each with the arguments 0 and 255, addressed with the device id
                                // held in ValueUtil.
                                byte[] cmdData = CmdDataUtil.getSettingCmdData(
                                        "02",
                                        "PC",
                                        ValueUtil.deviceId,
                                        new byte[][]{CmdDataUtil.getSetContents(51, 0, 255),
                                                CmdDataUtil.getSetContents(52, 0, 255)});
                                // Request code 1 is not checked by the listener below; the reply
                                // arrives either as a JSON string or as an exception.
                                new SocketManager(context).sendCmdData(
                                        cmdData, 1,
                                        getString(R.string.deleting_all_timing_settings),
                                        20000, new OnSocketResponseListener() {
                                            @Override
                                            public void onSocketResponse(int requestCode, String result, Exception e) {
                                                if (e == null) {
                                                    // Starts at -1 so that a reply that fails to parse,
                                                    // or has no "result" key (unboxing a null Integer
                                                    // throws), is swallowed and ends in the
                                                    // failed_to_delete toast.
                                                    int code = -1;
                                                    try {
                                                        code = JSON.parseObject(result).getInteger("result");
                                                    } catch (Exception e1) {
                                                    }
                                                    if (code == ResultCode.SocketCode.SUCCESS) {
                                                        // The list is cleared only after the device reports
                                                        // success, so a failed or refused delete leaves the
                                                        // shown timings unchanged.
                                                        timingRecyclerFragment.refreshList("clear");
                                                        showShortToast(R.string.successfully_deleted);
                                                    } else if (code == ResultCode.SocketCode.DEVICE_NOT_CONNECTED) {
                                                        showShortToast(R.string.device_not_connected);
                                                    } else {
                                                        showShortToast(R.string.failed_to_delete);
                                                    }
                                                } else {
                                                    // An IOException is reported as a timeout; any other
                                                    // exception is reported as a plain failure.
                                                    if (e instanceof IOException) {
                                                        showShortToast(R.string.delete_timeout);
                                                    } else {
                                                        showShortToast(R.string.failed_to_delete);
                                                    }
                                                }
                                            }
                                        });
                            }
                        })
                        .show();
            }
        });

        findView(R.id.btn_add_timing, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TimingDetailActivity.class);
                if (socketStatus != null) {
                    intent.putExtra("socket_status", socketStatus);
                }
                // Request code 1 is sent, but onActivityResult below ignores the code and reacts
                // to any RESULT_OK.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Reloads the list after the detail screen returns RESULT_OK; a cancelled detail
            // screen leaves it as it is.
            timingRecyclerFragment.refreshList("refresh");
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
