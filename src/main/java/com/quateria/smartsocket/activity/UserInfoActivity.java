/*
 * Shows the account screen: the stored username, an about line, and rows leading to personal info,
 * password change and about screens. Tapping the avatar starts a two-step chain, a picture picker
 * and then a crop screen, whose results return through onActivityResult and end with the cropped
 * file shown in the avatar view. Signing out, after a confirm dialog, overwrites the stored user
 * id, unregisters and pauses MiPush, returns RESULT_OK and finishes.
 */
package com.quateria.smartsocket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.application.SocketApplication;
import com.quateria.smartsocket.util.ValueUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.ui.CutPictureActivity;
import zuo.biao.library.ui.SelectPictureActivity;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.StringUtil;

public class UserInfoActivity extends BaseActivity implements OnBottomDragListener, View.OnClickListener {

    private LinearLayout ll_about;
    private TextView tvUserName, tvAbout;
    private ImageView ivHead;

    private String picturePath;
    /**
     * Created in initEvent and updated in onResume, which runs after onCreate, so it is set by
     * then.
     */
    private Badge badge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing this registers the activity as the bottom-drag listener, so a bottom drag calls
        // onDragBottom and goes back.
        setContentView(R.layout.activity_user_info, this);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(R.id.top_view).init();
    }

    public void selectPicture() {
        // The picker's answer comes back as REQUEST_TO_SELECT_PICTURE and is handed to cutPicture.
        toActivity(SelectPictureActivity.createIntent(context)
                , REQUEST_TO_SELECT_PICTURE, false);
    }

    private void cutPicture(String picturePath) {
        // A path that is not a file path stops the chain with a toast before any crop screen
        // opens, leaving picturePath unchanged.
        if (!StringUtil.isFilePath(picturePath)) {
            showShortToast(R.string.image_not_found);
            return;
        }
        this.picturePath = picturePath;
        // The crop result is written under DataKeeper.imagePath with a name ending in the current
        // time in milliseconds, so each crop gets its own file name; its path returns as
        // REQUEST_TO_CUT_PICTURE.
        toActivity(CutPictureActivity.createIntent(context
                , picturePath, DataKeeper.imagePath, "photo" + System.currentTimeMillis(), 200)
                , REQUEST_TO_CUT_PICTURE);
    }

    private void setPicture(String picturePath) {
        if (!StringUtil.isFilePath(picturePath)) {
            showShortToast(R.string.image_not_found);
            return;
        }
        this.picturePath = picturePath;
        Glide.with(context).load(picturePath).into(ivHead);
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        onBackPressed();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        ivHead = findView(R.id.iv_head, this);
        tvUserName = findView(R.id.tvUserName);
        // Read from stored data here and read again when PersonalInfoActivity returns with request
        // code 3.
        tvUserName.setText(DataKeeper.getSocketData("username"));
        tvAbout = findView(R.id.tvAbout);
        // 关于详情
        String about = String.format(getString(R.string.activity_about_about_dd_smart),
                getString(R.string.app_name));
        tvAbout.setText(about);
    }

    @Override
    public void initEvent() {
        findView(R.id.ll_user_info, this);
        findView(R.id.ll_change_pw, this);
        ll_about = findView(R.id.ll_about, this);
        findView(R.id.btnLogout, this);

        // The badge sits at the end of the about row, vertically centred; whether it shows is
        // decided only in onResume.
        badge = new QBadgeView(context);
        badge.setBadgeTextSize(10, true)
                .setBadgeGravity(Gravity.END | Gravity.CENTER_VERTICAL)
                .setGravityOffset(10, 0, true)
                .setShowShadow(false)
                .bindTarget(ll_about);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_head:
                selectPicture();
                break;
            case R.id.ll_user_info:
                // Request code 3 makes onActivityResult re-read the username once that screen
                // returns RESULT_OK.
                startActivityForResult(new Intent(this, PersonalInfoActivity.class), 3);
                break;
            case R.id.ll_change_pw:
                startActivity(new Intent(this, ChangePwActivity.class));
                break;
            case R.id.ll_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.btnLogout:
                new MaterialDialog.Builder(context)
                        .title(R.string.sign_out)
                        .content(R.string.ok_to_log_out)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Overwrites the stored user id with "0" before push is shut down.
                                DataKeeper.saveSocketData("userid", "0");
                                //注消点推送
                                MiPushClient.unsetUserAccount(SocketApplication.getInstance(), ValueUtil.userId, null);
                                MiPushClient.pausePush(SocketApplication.getInstance(), null);
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker, is ignored for every
        // request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_TO_SELECT_PICTURE:
                // A null Intent skips the step; both picture steps read the path from the same
                // "RESULT_PICTURE_PATH" extra.
                if (data != null) {
                    cutPicture(data.getStringExtra("RESULT_PICTURE_PATH"));
                }
                break;
            case REQUEST_TO_CUT_PICTURE:
                if (data != null) {
                    setPicture(data.getStringExtra("RESULT_PICTURE_PATH"));
                }
                break;
            // Matches the literal 3 used when starting PersonalInfoActivity; it must differ from
            // the two constants below.
            case 3:
                tvUserName.setText(DataKeeper.getSocketData("username"));
                break;
            default:
                break;
        }
    }

    private static final int REQUEST_TO_SELECT_PICTURE = 1;
    private static final int REQUEST_TO_CUT_PICTURE = 2;

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a flag changed while another screen was open shows up on
        // return; -1 shows the badge as a dot without a number, and 0 hides it.
        if ("1".equals(DataKeeper.getSocketData("isHaveUpdate"))) {
            badge.setBadgeNumber(-1);
        } else {
            badge.setBadgeNumber(0);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
