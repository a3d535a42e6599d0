/*
 * Shows one message as a swipeable list row: title, reformatted time, device name and optional
 * accessory name. The title colour depends on the event code, and a badge marks unread messages.
 * The badge number set in bindView, -1 for unread, is what the row's click handler checks. Tapping
 * an unread row marks it read, removes its id through SQLHelper, broadcasts "badge_changed" with
 * delete set to 1 and hides the badge, and then shows a detail dialog. Swipe-delete confirms,
 * calls HttpRequest.deleteMessage, and on success repeats that unread bookkeeping before asking
 * the owner to remove the row.
 */
package com.quateria.smartsocket.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.model.Message;
import com.quateria.smartsocket.rev.Result;
import com.quateria.smartsocket.util.HttpRequest;
import com.quateria.smartsocket.util.ResultCode;
import com.quateria.smartsocket.util.SQLHelper;
import com.quateria.smartsocket.util.ValueUtil;

import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import zuo.biao.library.base.BaseView;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.StringUtil;

public class MessageView extends BaseView<Message> {
    private TextView tvTime, tvMessage, tvDeviceName, tvDetectorName;
    private RelativeLayout rlMessage;
    private Badge badge;
    private ImageView ll_delete;
    /**
     * An empty event, or one of these codes, gets the normal text colour and tag "0". Any other
     * code is shown red with tag "1". For example, "5000" is normal and "1234" is red.
     */
    private List<String> alarmEvents = Arrays.asList("5994", "5983", "5000", "5979", "5978", "5301", "5406", "5408");
    private SwipeMenuLayout smlMessage;
    private SQLHelper sqlHelper;

    public MessageView(Activity activity, ViewGroup parent) {
        super(activity, R.layout.message_view, parent);
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        tvTime = findView(R.id.tvTime);
        tvMessage = findView(R.id.tvMessage);
        tvDeviceName = findView(R.id.tvDeviceName);
        tvDetectorName = findView(R.id.tvDetectorName);
        rlMessage = findView(R.id.rlMessage);
        ll_delete = findView(R.id.llDelete);
        smlMessage = findView(R.id.smlMessage);
        // The badge sits at the end of the row, vertically centred, and uses the message_not_read
        // image as its background.
        badge = new QBadgeView(context).bindTarget(rlMessage);
        badge.setBadgeGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        badge.setBadgePadding(10, true);
        badge.setShowShadow(false);
        badge.setGravityOffset(5, true);
        Drawable drawable = getResources().getDrawable(R.mipmap.message_not_read);
        badge.setBadgeBackground(drawable);
        // Each row view has its own SQLHelper, used to remove a message id once that message is
        // read or deleted.
        sqlHelper = new SQLHelper(context);
        return super.createView();
    }

    @Override
    public void bindView(Message message) {
        // A null item is replaced by an empty Message, so the getters called on data below have an
        // object to work on.
        super.bindView(message == null ? new Message() : message);
        tvMessage.setText(StringUtil.get(data.getTitle()));
        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Stored time is 14 digits with no separators. It is reformatted with dashes and colons.
        // If it fails to parse, the stored text is shown as it is.
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            tvTime.setText(outFormat.format(inFormat.parse(StringUtil.get(data.getTime()))));
        } catch (ParseException e) {
            tvTime.setText(StringUtil.get(data.getTime()));
            e.printStackTrace();
        }
        tvDeviceName.setText(StringUtil.get(data.getDevicename()));
        // An empty accessory name hides its text view, and a later bind with a name shows it
        // again.
        if (StringUtil.isEmpty(data.getDetectorname()))
            tvDetectorName.setVisibility(View.GONE);
        else {
            tvDetectorName.setText(data.getDetectorname());
            tvDetectorName.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isEmpty(data.getEvent()) || alarmEvents.contains(data.getEvent())) {
            tvMessage.setTextColor(getColor(R.color.message_text));
            // The tag records the colour choice, and the click handler reads it to colour the
            // dialog title red or black.
            tvMessage.setTag("0");
        } else {
            tvMessage.setTextColor(getColor(R.color.red));
            tvMessage.setTag("1");
        }
        // Read messages get badge number 0 and unread ones -1. The click handler treats -1 as
        // unread.
        if (data.isIsread())
            badge.setBadgeNumber(0);
        else
            badge.setBadgeNumber(-1);

        rlMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only unread messages are updated. The model is marked read, its id is removed
                // through SQLHelper, a "badge_changed" broadcast carries delete 1, and the badge
                // is hidden.
                if (badge.getBadgeNumber() == -1) {
                    data.setIsread(true);
                    sqlHelper.delete(StringUtil.get(data.getMessageid()));
                    Intent messageIntent = new Intent("badge_changed");
                    messageIntent.putExtra("delete", 1);
                    context.sendBroadcast(messageIntent);
                    badge.hide(true);
                }
                // The detail text uses the time as tvTime shows it. The accessory line appears
                // only when a name is present.
                new MaterialDialog.Builder(context)
                        .title(StringUtil.get(data.getTitle()))
                        .titleColor("1".equals(tvMessage.getTag()) ? getColor(R.color.red) : getColor(R.color.black))
                        .content(getString(R.string.time) + StringUtil.get(tvTime) + "\n\n" + (StringUtil.isEmpty(data.getDetectorname()) ? "" : getString(R.string.accessory_name) + data.getDetectorname() + "\n\n") + getString(R.string.device_name) + StringUtil.get(data.getDevicename()) + "\n\n" + getString(R.string.device_id) + StringUtil.get(data.getDeviceid())).show();
            }
        });
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smlMessage.quickClose();
                new MaterialDialog.Builder(context).content(R.string.delete_the_message).positiveText(R.string.confirm).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showProgressDialog(R.string.deleting);
                        // substring(5) sends the device id without its first five characters. For
                        // example, "ABCDE123" is sent as "123".
                        HttpRequest.deleteMessage(ValueUtil.userId, data.getDeviceid().substring(5), data.getMessageid(), new OnHttpResponseListener() {
                            @Override
                            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                                dismissProgressDialog();
                                if (e == null) {
                                    // A reply with any other request code is ignored apart from
                                    // closing the progress dialog.
                                    if (requestCode == ValueUtil.DELETE_MESSAGE_CODE) {
                                        try {
                                            Result result = JSON.parseObject(resultJson, Result.class);
                                            if (result.getResult() == ResultCode.SUCCESS) {
                                                // The unread bookkeeping and the row removal run on
                                                // the UI thread. Repeating the bookkeeping here
                                                // means a message deleted before it was opened still
                                                // has its id removed and the broadcast sent.
                                                context.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (!data.isIsread()) {
                                                            sqlHelper.delete(StringUtil.get(data.getMessageid()));
                                                            Intent messageIntent = new Intent("badge_changed");
                                                            messageIntent.putExtra("delete", 1);
                                                            context.sendBroadcast(messageIntent);
                                                        }
                                                        onItemDeleteListener.onItemDelete(position);
                                                    }
                                                });
                                                showShortToast(R.string.successfully_deleted);
                                            } else {
                                                // The server's result code is appended to the
                                                // failure message.
                                                showShortToast(getString(R.string.failed_to_delete_error) + result.getResult());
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
                }).show();
            }
        });
    }
}
