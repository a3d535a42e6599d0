/*
 * Renders one smart-socket row of a device list and handles the taps on it. createView looks up
 * the child views and opens an SQLHelper, and bindView relies on both: it paints the row from a
 * Socket merged with locally stored alarm and switch state, then attaches click listeners. Tapping
 * the row puts the device id and password in ValueUtil and opens SocketDetailActivity. Tapping the
 * name offers a rename dialog and a QR screen, and the swipe-revealed delete button confirms, may
 * check the device password, and calls deleteDevice. Rename and delete results come back through
 * OnHttpResponseListener and reach the list owner through the inherited listeners, keyed by this
 * row's position.
 */
package com.quateria.smartsocket.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.activity.QrCodeActivity;
import com.quateria.smartsocket.activity.SocketDetailActivity;
import com.quateria.smartsocket.model.Socket;
import com.quateria.smartsocket.model.SocketStatus;
import com.quateria.smartsocket.rev.Result;
import com.quateria.smartsocket.util.CommonUtil;
import com.quateria.smartsocket.util.HttpRequest;
import com.quateria.smartsocket.util.ResultCode;
import com.quateria.smartsocket.util.SQLHelper;
import com.quateria.smartsocket.util.ValueUtil;

import java.net.SocketTimeoutException;

import zuo.biao.library.base.BaseView;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.MD5Util;
import zuo.biao.library.util.StringUtil;

/**
 * Holds references to the row's child views; data, position, context and the listener fields used
 * below come from BaseView.
 */
public class SocketView extends BaseView<Socket> {

    /**
     * Public fields, all filled by createView and null until it has run.
     */
    public LinearLayout layout_socket;
    public RelativeLayout rlSocket;
    public ImageView ivMaxSocket;
    public ImageView ivMinSocket1;
    public ImageView ivMinSocket2;
    public ImageView ivMinSocket3;
    public ImageView ivUsb1;
    public ImageView ivUsb2;
    public ImageView ivUsb3;
    public TextView tvTemperature;
    public RelativeLayout rlName;
    public TextView tvName;
    /**
     * Button revealed by swiping smlSocket; the menu is closed again before the delete
     * confirmation appears.
     */
    private ImageView ll_delete;
    private SwipeMenuLayout smlSocket;

    /**
     * Copy of data taken when the name or delete button is clicked; the dialog callbacks and
     * deleteDevice read this field, not data.
     */
    private Socket selectedSocket;
    /**
     * Local store for alarm flags, cached switch states and cleanup after deletion; it is created
     * in createView, so bindView must not run before createView.
     */
    private SQLHelper sqlHelper;

    /**
     * Only hands the socket_view layout id and the parent to BaseView; no child views are looked
     * up here.
     */
    public SocketView(Activity activity, ViewGroup viewSup) {
        super(activity, R.layout.socket_view, viewSup);
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        // Every id must exist in socket_view, and all lookups must finish before bindView reads
        // the fields.
        rlSocket = findView(R.id.rlSocket);
        rlName = findView(R.id.rlName);
        tvTemperature = findView(R.id.tvTemperature);
        ivMaxSocket = findView(R.id.iv_max_socket);
        ivMinSocket1 = findView(R.id.iv_min_socket_1);
        ivMinSocket2 = findView(R.id.iv_min_socket_2);
        ivMinSocket3 = findView(R.id.iv_min_socket_3);
        ivUsb1 = findView(R.id.ivUsb1);
        ivUsb2 = findView(R.id.ivUsb2);
        ivUsb3 = findView(R.id.ivUsb3);
        layout_socket = findView(R.id.layout_socket);
        ll_delete = findView(R.id.llDelete);
        tvName = findView(R.id.tvName);
        smlSocket = findView(R.id.smlSocket);
        sqlHelper=new SQLHelper(context);
        return super.createView();
    }

    @Override
    public void bindView(Socket sock) {
        // A null socket is replaced by an empty Socket, so data is never null below and the
        // offline branch paints it.
        super.bindView(sock == null ? new Socket() : sock);
        tvName.setText(data.getDevicename());
        // Only the exact string "1" counts as online; null or any other value takes the offline
        // branch, which forces every image closed.
        if ("1".equals(data.getIsonline())) {
            // An alarm recorded locally for this device replaces the normal online background and
            // name style.
            if(sqlHelper.checkIsAlarm(data.getDeviceid())){
                rlSocket.setBackgroundResource(R.mipmap.socket_alarm);
                tvName.setBackgroundResource(R.drawable.selector_socket_name_bg_alarm);
            }else{
                rlSocket.setBackgroundResource(R.mipmap.socket_online);
                tvName.setBackgroundResource(R.drawable.selector_socket_name_bg_online);
            }
            //本地电源状态
            SocketStatus socketStatus=sqlHelper.getSocketStatus(data.getDeviceid());
            // When a cached status exists and CommonUtil.isShowLoacl accepts its hardware value,
            // the cached relay and master-switch values overwrite those in data. This changes the
            // Socket object itself, so later clicks also see the cached values.
            if(socketStatus!=null&&CommonUtil.isShowLoacl(socketStatus.getHardware())){
                data.setRelaystatus(socketStatus.getRelaystatus());
                data.setAllpowerswitch(socketStatus.getAllpowerswitch());
            }
            // Anything other than "1", including null, draws the master switch closed.
            if ("1".equals(data.getAllpowerswitch())) {
                ivMaxSocket.setImageResource(R.mipmap.max_socket_open);
            } else {
                ivMaxSocket.setImageResource(R.mipmap.max_socket_close);
            }
            // At least three characters are needed for the three outlets; a null or shorter string
            // draws every outlet and USB image closed.
            if(data.getRelaystatus()!=null&&data.getRelaystatus().length()>=3){
                // The leading space shifts the characters so that index 1 holds the first one. For
                // example, "1011" gives the pieces " ","1","0","1","1": outlet 1 open, outlet 2
                // closed, outlet 3 open, USB open.
                String[] relaystatus=(" " + data.getRelaystatus()).split("");
                ivMinSocket1.setImageResource("1".equals(relaystatus[1]) ? R.mipmap.min_socket_open : R.mipmap.min_socket_close);
                ivMinSocket2.setImageResource("1".equals(relaystatus[2]) ? R.mipmap.min_socket_open : R.mipmap.min_socket_close);
                ivMinSocket3.setImageResource("1".equals(relaystatus[3]) ? R.mipmap.min_socket_open : R.mipmap.min_socket_close);
                // The fourth character drives all three USB images together; with exactly three
                // characters this branch leaves the USB images as they were.
                if(data.getRelaystatus().length()>=4){
                    if("1".equals(relaystatus[4])){
                        ivUsb1.setImageResource(R.mipmap.usb_open);
                        ivUsb2.setImageResource(R.mipmap.usb_open);
                        ivUsb3.setImageResource(R.mipmap.usb_open);
                    }else{
                        ivUsb1.setImageResource(R.mipmap.usb_close);
                        ivUsb2.setImageResource(R.mipmap.usb_close);
                        ivUsb3.setImageResource(R.mipmap.usb_close);
                    }
                }
            }else{
                ivMinSocket1.setImageResource(R.mipmap.min_socket_close);
                ivMinSocket2.setImageResource(R.mipmap.min_socket_close);
                ivMinSocket3.setImageResource(R.mipmap.min_socket_close);
                ivUsb1.setImageResource(R.mipmap.usb_close);
                ivUsb2.setImageResource(R.mipmap.usb_close);
                ivUsb3.setImageResource(R.mipmap.usb_close);
            }
        } else {
            // Offline devices show every switch closed, whatever status the Socket holds.
            rlSocket.setBackgroundResource(R.mipmap.socket_offline);
            tvName.setBackgroundResource(R.drawable.selector_socket_name_bg);
            ivMaxSocket.setImageResource(R.mipmap.max_socket_close);
            ivUsb1.setImageResource(R.mipmap.usb_close);
            ivUsb2.setImageResource(R.mipmap.usb_close);
            ivUsb3.setImageResource(R.mipmap.usb_close);
            ivMinSocket1.setImageResource(R.mipmap.min_socket_close);
            ivMinSocket2.setImageResource(R.mipmap.min_socket_close);
            ivMinSocket3.setImageResource(R.mipmap.min_socket_close);
        }
        //温度格式控制
        if (!StringUtil.isEmpty(data.getTemperature()) && !data.getTemperature().equals("254.0")) {
            try {
                // Every '+' is removed before CommonUtil.subZeroAndDot formats the value. If that
                // throws, the stripped raw text is shown instead, so a malformed value still
                // appears with the ℃ suffix.
                tvTemperature.setText(CommonUtil.subZeroAndDot(data.getTemperature().replace("+", ""), 0) + "℃");
            } catch (Exception e) {
                tvTemperature.setText((data.getTemperature().replace("+", "")) + "℃");
            }
        } else {
            tvTemperature.setText(R.string.unknown);
        }
        // Listeners are replaced on every bind, and each reads the data field at click time, so it
        // acts on the socket bound most recently.
        layout_socket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id and password go into static ValueUtil fields as well as into the intent
                // extras, so anything reading ValueUtil sees this device until another row is
                // tapped.
                ValueUtil.deviceId = StringUtil.get(data.getDeviceid());
                ValueUtil.devicePassword = StringUtil.get(data.getPassword());
                Intent intent = new Intent(context, SocketDetailActivity.class);
                intent.putExtra("deviceid", data.getDeviceid());
                intent.putExtra("devicename", data.getDevicename());
                intent.putExtra("isonline", data.getIsonline());
                intent.putExtra("imei", StringUtil.get(data.getImei()));
                intent.putExtra("hardware", StringUtil.get(data.getHardware()));
                context.startActivity(intent);
            }
        });
        rlName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The snapshot is taken here because the dialog callbacks run later and read
                // selectedSocket.
                selectedSocket = data;
                // The positive button only closes this dialog, while the negative button opens the
                // rename dialog; the custom view provides the id text and QR icon that are filled
                // in after show().
                MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                        .title(StringUtil.get(selectedSocket.getDevicename()))
                        .customView(R.layout.device_id_layout, true)
                        .positiveText(R.string.cancel)
                        .negativeText(R.string.modify_device_name)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                final MaterialDialog inputDialog;
                                // Prefilled with the current name and limited to 1–20 characters.
                                // autoDismiss(false) keeps the dialog open after a button press,
                                // so a failed rename can be retried, and that is why both buttons
                                // dismiss it explicitly.
                                inputDialog = new MaterialDialog.Builder(context)
                                        .title(R.string.modify_device_name)
                                        .inputType(InputType.TYPE_CLASS_TEXT)
                                        .inputRange(1, 20)
                                        .input(getString(R.string.enter_device_name), StringUtil.get(selectedSocket.getDevicename()), new MaterialDialog.InputCallback() {
                                            @Override
                                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                            }
                                        }).autoDismiss(false)
                                        .canceledOnTouchOutside(false)
                                        .positiveText(R.string.confirm)
                                        .negativeText(R.string.cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // The progress dialog stays up until the response
                                                // callback closes it.
                                                showProgressDialog(R.string.modifying_device_name);
                                                HttpRequest.changeDeviceName(ValueUtil.userId, selectedSocket.getDeviceid(), StringUtil.get(dialog.getInputEditText()), new OnHttpResponseListener() {
                                                    @Override
                                                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                                                        // Closed first, so every outcome, including ignored
                                                        // request codes, removes the spinner.
                                                        dismissProgressDialog();
                                                        if (e == null) {
                                                            // A response with any other request code is ignored
                                                            // without a message.
                                                            if (requestCode == ValueUtil.CHANGE_DEVICE_NAME_CODE) {
                                                                try {
                                                                    Result netResult = JSON.parseObject(resultJson, Result.class);
                                                                    // Only ResultCode.SUCCESS closes the input dialog;
                                                                    // any other result code is appended to the failure
                                                                    // toast and the dialog stays open. A parse failure
                                                                    // or a null result is caught below as a data
                                                                    // exception.
                                                                    if (netResult.getResult() == ResultCode.SUCCESS) {
                                                                        // Tells the list owner that this row's data changed,
                                                                        // passing its position and the code 3.
                                                                        onDataChangedListener.onDataChanged(position, 3);
                                                                        dialog.dismiss();
                                                                        showShortToast(R.string.successfully_modified);
                                                                    } else {
                                                                        showShortToast(getString(R.string.fail_to_edit) + netResult.getResult());
                                                                    }
                                                                } catch (Exception exception) {
                                                                    showShortToast(R.string.data_exception);
                                                                }
                                                            }
                                                        } else {
                                                            // A timeout has its own message; every other
                                                            // exception reports a general network error.
                                                            if (e instanceof SocketTimeoutException) {
                                                                showShortToast(R.string.time_out);
                                                            } else {
                                                                showShortToast(R.string.network_error);
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                // Runs 100 ms after show(), once the edit text is on screen, so
                                // the prefilled name is selected and typing replaces it.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        inputDialog.getInputEditText().selectAll();
                                    }
                                }, 100);

                            }
                        })
                        .show();
                // The custom view exists only after show(), so these lookups come after it. Both
                // the id shown and the one passed to QrCodeActivity are the IMEI, not deviceid.
                TextView tvDeviceId = materialDialog.getCustomView().findViewById(R.id.tvDeviceId);
                ImageView ivQrCode = materialDialog.getCustomView().findViewById(R.id.ivQrCode);
                tvDeviceId.setText(selectedSocket.getImei());
                ivQrCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, QrCodeActivity.class);
                        intent.putExtra("device_id", selectedSocket.getImei());
                        intent.putExtra("INTENT_TITLE", selectedSocket.getDevicename());
                        context.startActivity(intent);
                        // The info dialog is closed once the QR screen has been started.
                        materialDialog.dismiss();
                    }
                });
            }
        });
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapshot for the callbacks; the swipe menu is closed so the row is back in place
                // behind the dialog.
                selectedSocket = data;
                smlSocket.quickClose();
                new MaterialDialog.Builder(context)
                        .content(String.format(getString(R.string.make_sure_you_want_to_delete), StringUtil.get(tvName)))
                        .positiveText(R.string.confirm)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // A stored password of exactly 32 characters is treated as a hash:
                                // the entered text is MD5-hashed and compared with it. Any other
                                // length, including none, deletes without asking for a password.
                                if(StringUtil.length(selectedSocket.getPassword())==32){
                                    new MaterialDialog.Builder(context)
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
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    // A plain case-sensitive string comparison, so
                                                    // MD5Util's output format must match the stored
                                                    // value exactly.
                                                    if(MD5Util.MD5(StringUtil.get(dialog.getInputEditText())).equals(selectedSocket.getPassword())){
                                                        dialog.dismiss();
                                                        deleteDevice();
                                                    }else{
                                                        showShortToast(R.string.wrong_password);
                                                    }
                                                }
                                            })
                                            .negativeText(R.string.cancel)
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }else{
                                    deleteDevice();
                                }
                            }
                        })
                        .negativeText(R.string.cancel)
                        .show();
            }
        });

    }

    /**
     * Sends the delete request for selectedSocket. On ResultCode.SUCCESS it clears the device's
     * local rows, broadcasts a badge refresh and removes this row through onItemDeleteListener.
     */
    private void deleteDevice() {
        showProgressDialog(R.string.deleting);
        HttpRequest.deleteDevice(ValueUtil.userId, selectedSocket.getDeviceid(), new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                // Closed before any check, so the spinner goes away on every response.
                dismissProgressDialog();
                if (e == null) {
                    // A response carrying another request code is ignored without a toast.
                    if (requestCode == ValueUtil.DELETE_DEVICE_CODE) {
                        try {
                            Result netResult = JSON.parseObject(resultJson, Result.class);
                            if (netResult.getResult() == ResultCode.SUCCESS) {
                               (context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // selectedSocket is read when the runnable runs, so the
                                        // socket last chosen in this view is the one cleared.
                                        sqlHelper.clearTableByDeviceId(selectedSocket.getDeviceid());
                                        // Broadcasts the "badge_changed" action with an empty
                                        // "refresh" extra, so receivers registered for it can
                                        // recount.
                                        Intent intent = new Intent("badge_changed");
                                        intent.putExtra("refresh", "");
                                        context.sendBroadcast(intent);
                                        // Tells the list owner to drop the row at this view's
                                        // position.
                                        onItemDeleteListener.onItemDelete(position);
                                    }
                                });
                                showShortToast(R.string.successfully_deleted);
                            } else {
                                // The server's result code is appended to the failure text; a
                                // parse error or null result goes to the catch below.
                                showShortToast(getString(R.string.failed_to_delete_error) + netResult.getResult());
                            }
                        } catch (Exception exception) {
                            showShortToast(R.string.data_exception);
                        }
                    }
                } else {
                    if (e instanceof SocketTimeoutException) {
                        showShortToast(R.string.time_out);
                    } else {
                        showShortToast(R.string.network_error);
                    }
                }
            }
        });
    }
}
