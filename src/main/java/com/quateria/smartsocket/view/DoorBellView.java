/*
 * Shows one accessory (detector) of the current device as a swipeable list row and handles that
 * row's actions. bindView turns the detector type code and status into a label and an icon, and
 * keeps the label in a field that the row-tap dialog reads later. Swipe-delete asks for
 * confirmation and then sends a delete-detector command through a new SocketManager, with this
 * view as the listener. The reply comes back to onSocketResponse, which asks the list owner to
 * remove the row. Tapping the row opens a menu to view alarm history, rename the accessory over
 * HTTP, or show its QR code. Every request is keyed by the shared ValueUtil.deviceId together with
 * the accessory's zone.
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
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.activity.MessageActivity;
import com.quateria.smartsocket.activity.QrCodeActivity;
import com.quateria.smartsocket.interfaces.OnSocketResponseListener;
import com.quateria.smartsocket.model.DoorBell;
import com.quateria.smartsocket.util.CmdDataUtil;
import com.quateria.smartsocket.util.HttpRequest;
import com.quateria.smartsocket.util.ResultCode;
import com.quateria.smartsocket.util.SocketManager;
import com.quateria.smartsocket.util.ValueUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;

import zuo.biao.library.base.BaseView;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.StringUtil;

public class DoorBellView extends BaseView<DoorBell> implements OnSocketResponseListener {
    private ImageView ivDoorBell;
    /**
     * Label text for the accessory kind, chosen in bindView. The row-tap dialog shows it, so it
     * holds the value from the latest bind.
     */
    private String type;
    private TextView tvName;
    private SwipeMenuLayout smlDoorBell;

    /**
     * The base class inflates door_bell_view into parent. The child views are looked up later, in
     * createView.
     */
    public DoorBellView(Activity activity, ViewGroup parent) {
        super(activity, R.layout.door_bell_view, parent);
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        // Caches the icon, the name text and the swipe layout so that bindView and the click
        // handlers can reach them without new lookups.
        ivDoorBell = findView(R.id.ivDoorBell);
        tvName = findView(R.id.tvName);
        smlDoorBell = findView(R.id.smlDoorBell);
        return super.createView();
    }

    @Override
    public void bindView(DoorBell doorbell) {
        // A null item is replaced by an empty DoorBell, so the getters called on data below have
        // an object to work on.
        super.bindView(doorbell == null ? new DoorBell() : doorbell);
        // A null name is shown through StringUtil.get rather than being passed straight to
        // setText.
        tvName.setText(StringUtil.get(data.getName()));
        // Any type code not matched below, or a null code, keeps this label and shows no icon.
        type = getString(R.string.unknown_device);
        // Clears any icon left over from an earlier bind, so an unknown or null type code shows no
        // icon instead of a stale one.
        ivDoorBell.setImageDrawable(null);
        // This null check is needed because a switch on a null String throws NullPointerException.
        if (data.getDetectortype() != null) {
            // Each recognised code picks a label and a matching pair of icons. Status 1 selects
            // the online icon and any other status the offline one. For example, code "06" with
            // status 0 gives the smoke label and smoke_offline, while code "0C" with status 1
            // gives the doorbell label and doorbell_online.
            switch (data.getDetectortype()) {
                case "0C":
                    type = getString(R.string.doorbell);
                    if (data.getStatus() == 1)
                        ivDoorBell.setImageResource(R.mipmap.doorbell_online);
                    else
                        ivDoorBell.setImageResource(R.mipmap.doorbell_offline);
                    break;
                case "06":
                    type = getString(R.string.smoke);
                    if (data.getStatus() == 1)
                        ivDoorBell.setImageResource(R.mipmap.smoke_online);
                    else
                        ivDoorBell.setImageResource(R.mipmap.smoke_offline);
                    break;
                case "03":
                    type = getString(R.string.gas);
                    if (data.getStatus() == 1)
                        ivDoorBell.setImageResource(R.mipmap.gas_online);
                    else
                        ivDoorBell.setImageResource(R.mipmap.gas_offline);
                    break;
                case "04":
                    type = getString(R.string.sos);
                    if (data.getStatus() == 1)
                        ivDoorBell.setImageResource(R.mipmap.sos_online);
                    else
                        ivDoorBell.setImageResource(R.mipmap.sos_offline);
                    break;
                case "05":
                    type = getString(R.string.door_magnet);
                    if (data.getStatus() == 1)
                        ivDoorBell.setImageResource(R.mipmap.door_online);
                    else
                        ivDoorBell.setImageResource(R.mipmap.door_offline);
                    break;
                case "07":
                    type = getString(R.string.leaking_water);
                    if (data.getStatus() == 1)
                        ivDoorBell.setImageResource(R.mipmap.leaking_water_online);
                    else
                        ivDoorBell.setImageResource(R.mipmap.leaking_water_offline);
                    break;
                case "0B":
                    type = getString(R.string.medical_caller);
                    if (data.getStatus() == 1)
                        ivDoorBell.setImageResource(R.mipmap.medical_online);
                    else
                        ivDoorBell.setImageResource(R.mipmap.medical_offline);
                    break;

                case "09":
                    type = getString(R.string.infrared_detectors);
                    if (data.getStatus() == 1)
                        ivDoorBell.setImageResource(R.mipmap.infrared_online);
                    else
                        ivDoorBell.setImageResource(R.mipmap.infrared_offline);
                    break;
                case "01":
                    type = getString(R.string.remote_control);
                    if (data.getStatus() == 1)
                        ivDoorBell.setImageResource(R.mipmap.remote_control_online);
                    else
                        ivDoorBell.setImageResource(R.mipmap.remote_control_offline);
                    break;
            }
        }
        // The handler on the swipe menu's delete area closes the menu first. Its confirmation text
        // names the accessory as tvName currently shows it.
        findView(R.id.llDelete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smlDoorBell.quickClose();
                new MaterialDialog.Builder(context).content(String.format(getString(R.string.make_sure_you_want_to_delete), StringUtil.get(tvName))).positiveText(R.string.confirm).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The delete command is built from "PC", the current device id, this
                        // accessory's type code and its zone. Deletion counts as done only when
                        // onSocketResponse sees a success code.
                        byte[] cmdData = CmdDataUtil.getDeleteDetectorCmdData("PC", ValueUtil.deviceId, data.getDetectortype(), data.getZone());
                        // Each confirmed delete gets its own SocketManager. The progress text is
                        // handed over with the command, and this view is passed as the listener
                        // for the reply.
                        SocketManager socketManager = new SocketManager(context);
                        socketManager.sendCmdData(cmdData, 1, getString(R.string.removing_accessories), DoorBellView.this);
                    }
                }).show();
            }
        });
        // Runs when the row itself is tapped. A valid zone opens the action menu, and any other
        // zone only shows a warning.
        findView(R.id.llDoorbell, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zones outside 1 to 100 are treated as bad data. A toast suggests deleting the
                // record and no menu opens. For example, zone 0 or 101 stops here, while zone 1 or
                // 100 goes on to the menu.
                if (data.getZone() <= 0 || data.getZone() > 100) {
                    showShortToast(R.string.data_exception_and_delete);
                } else {
                    // The accessory id is shown as the detector id followed directly by the type
                    // code. For example, id "A1" and type "06" appear as "A106", followed by the
                    // label chosen in bindView.
                    new MaterialDialog.Builder(context).title(data.getName())
                            .content(getString(R.string.accessory_id) + StringUtil.get(data.getDetectorid()) + StringUtil.get(data.getDetectortype()) + "\n\n" + getString(R.string.accessory_type) + type)
                            .itemsColorRes(R.color.colorPrimary)
                            .items(getString(R.string.view_alarm_history), getString(R.string.modify_name), getString(R.string.view_qr_code))
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    // Item indexes follow the order given to items(): 0 is alarm
                                    // history, 1 is rename and 2 is the QR code.
                                    if (which == 0) {
                                        // Opens MessageActivity with the device id and this
                                        // accessory's zone, and uses the accessory name as its
                                        // title.
                                        Intent intent = new Intent(context, MessageActivity.class);
                                        intent.putExtra("deviceid", ValueUtil.deviceId);
                                        intent.putExtra("zone", data.getZone());
                                        intent.putExtra("INTENT_TITLE", StringUtil.get(data.getName()));
                                        context.startActivity(intent);
                                    } else if (which == 1) {
                                        // The rename dialog is prefilled with the current name and
                                        // accepts 1 to 20 characters. With autoDismiss(false) it
                                        // stays open after confirm, so it closes only on a
                                        // successful rename or on cancel.
                                        final MaterialDialog inputDialog = new MaterialDialog.Builder(context)
                                                .title(R.string.modify_name)
                                                .inputType(InputType.TYPE_CLASS_TEXT)
                                                .inputRange(1, 20)
                                                .input(getString(R.string.enter_the_name_of_the_accessory), StringUtil.get(data.getName()), new MaterialDialog.InputCallback() {
                                                    // This input callback does nothing. The text is read
                                                    // from the edit field when confirm is pressed.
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
                                                        // The progress dialog stays up until the HTTP reply
                                                        // arrives. Every reply path dismisses it first.
                                                        showProgressDialog(R.string.modifying_accessory_name);
                                                        // Sends the new name for this device id and zone.
                                                        // The edit field's text is read again on success to
                                                        // update the model.
                                                        HttpRequest.setDetectorName(ValueUtil.deviceId, data.getZone(), StringUtil.get(dialog.getInputEditText()), new OnHttpResponseListener() {
                                                            @Override
                                                            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                                                                dismissProgressDialog();
                                                                if (e == null) {
                                                                    // A reply with any other request code is ignored,
                                                                    // which leaves the input dialog open.
                                                                    if (requestCode == ValueUtil.SET_DETECTOR_NAME_CODE) {
                                                                        try {
                                                                            // If the body cannot be parsed or has no "result"
                                                                            // field, parsing or unboxing in the comparison
                                                                            // throws. The catch then shows a data-error toast,
                                                                            // and the dialog stays open.
                                                                            JSONObject result = JSON.parseObject(resultJson);
                                                                            if (result.getInteger("result") == ResultCode.SUCCESS) {
                                                                                // On success the dialog closes and the model takes
                                                                                // the new name. The owner is then called with this
                                                                                // position and 2, so it can refresh the row.
                                                                                dialog.dismiss();
                                                                                data.setName(StringUtil.get(dialog.getInputEditText()));
                                                                                onDataChangedListener.onDataChanged(position, 2);
                                                                                showShortToast(R.string.successfully_modified);
                                                                            } else {
                                                                                // On failure the server's result code is appended to
                                                                                // the message, and the dialog stays open for another
                                                                                // try.
                                                                                showShortToast(getString(R.string.fail_to_edit)+result.getInteger("result"));
                                                                            }
                                                                        } catch (Exception ex) {
                                                                            showShortToast(R.string.data_exception);
                                                                        }
                                                                    }
                                                                } else if (e instanceof SocketTimeoutException)
                                                                    showShortToast(R.string.time_out);
                                                                else
                                                                    showShortToast(R.string.network_error);
                                                            }
                                                        });
                                                    }
                                                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        // Because autoDismiss is off, cancel must close the
                                                        // dialog explicitly.
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                        // Selects the prefilled name 100 ms after show(), so
                                        // typing replaces it instead of appending to it.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                inputDialog.getInputEditText().selectAll();
                                            }
                                        }, 100);
                                    } else if (which == 2) {
                                        // The QR code activity gets the same id plus type string
                                        // that the detail dialog shows, with the accessory name as
                                        // its title.
                                        Intent intent = new Intent(context, QrCodeActivity.class);
                                        intent.putExtra("device_id", StringUtil.get(data.getDetectorid())+StringUtil.get(data.getDetectortype()));
                                        intent.putExtra("INTENT_TITLE",StringUtil.get(data.getName()));
                                        context.startActivity(intent);
                                    }
                                }
                            }).show();
                }
            }
        });
    }

    @Override
    public void onSocketResponse(int requestCode, String resultJson, Exception e) {
        if (e == null) {
            // -1 is kept when the body cannot be parsed or lacks "result", because the unboxing
            // failure is caught and swallowed.
            int result = -1;
            try {
                result = JSON.parseObject(resultJson).getInteger("result");
            } catch (Exception e1) {
            }
            if (result == ResultCode.SocketCode.SUCCESS) {
                // On success the owner removes the row at this view's position.
                onItemDeleteListener.onItemDelete(position);
                showShortToast(R.string.successfully_deleted);
            } else if (result == ResultCode.SocketCode.DEVICE_NOT_CONNECTED)
                showShortToast(R.string.device_not_connected);
            else
                showShortToast(R.string.failed_to_delete);
        } else {
            // IOException, which includes SocketTimeoutException, is reported as a delete timeout.
            // Any other exception gets the plain failure message.
            if (e instanceof IOException) {
                showShortToast(R.string.delete_timeout);
            } else
                showShortToast(R.string.failed_to_delete);
        }
    }
}
