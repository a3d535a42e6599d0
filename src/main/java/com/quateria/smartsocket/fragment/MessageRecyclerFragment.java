/*
 * Shows a paged list of Message records for one device and zone, both read from the arguments that
 * createInstance puts in. onCreateView reads them, runs initView, initData and initEvent, then
 * starts a refresh. getListAsync fetches pages of 30 for ValueUtil.userId, and parseArray and
 * setList turn the JSON into rows of a MessageAdapter. changeList uses the ids from SQLHelper to
 * clear the read flag on matching messages. refreshList and onItemDelete change the shown list in
 * place.
 */
package com.quateria.smartsocket.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quateria.smartsocket.R;
import com.quateria.smartsocket.adapter.MessageAdapter;
import com.quateria.smartsocket.model.Message;
import com.quateria.smartsocket.util.HttpRequest;
import com.quateria.smartsocket.util.SQLHelper;
import com.quateria.smartsocket.util.ValueUtil;
import com.quateria.smartsocket.view.MessageView;

import java.util.List;

import zuo.biao.library.base.BaseHttpRecyclerFragment;
import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.util.JSON;

/**
 * 使用RecyclerView展示Message信息的Fragment
 */
public class MessageRecyclerFragment extends BaseHttpRecyclerFragment<Message, MessageView, MessageAdapter> {

    private String deviceId = "";
    private int zone;
    public static final String DEVICE_ID = "DEVICE_ID";

    /**
     * Both values travel in the arguments Bundle, and onCreateView reads them back under the same
     * keys.
     */
    public static MessageRecyclerFragment createInstance(String deviceId, int zone) {
        MessageRecyclerFragment mrf = new MessageRecyclerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_ID, deviceId);
        bundle.putInt("zone", zone);
        mrf.setArguments(bundle);
        return mrf;
    }

    private SQLHelper sqlHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        argument = getArguments();
        if (argument != null) {
            // If the key is missing, the field keeps its "" default.
            deviceId = argument.getString(DEVICE_ID, deviceId);
            zone = argument.getInt("zone", 0);
        }

        initView();
        initData();
        initEvent();

        srlBaseHttpRecycler.autoRefresh();

        return view;
    }

    @Override
    public void initView() {// 必须调用
        super.initView();

        // Sets 50 of padding on each side and adds a divider in the message_divider color.
        setRecyclerPadding(50, 50, 50, 50);
        addDecoration(R.color.message_divider);

        // Must be created here, because changeList reads from sqlHelper and would fail on null.
        sqlHelper = new SQLHelper(context);

        fragmentType = "Message";
    }

    /**
     * "readall" marks every message read and "clear" empties the list. When the list is non-empty,
     * the notify runs for any flag, even one it does not recognize. A null or empty list is left
     * untouched.
     */
    public void refreshList(String flag) {
        List<Message> list = adapter.getList();
        if (list != null && !list.isEmpty()) {
            if ("readall".equals(flag)) {
                for (Message m : adapter.getList()) {
                    m.setIsread(true);
                }
            } else if ("clear".equals(flag)) {
                adapter.getList().clear();
            }
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isHaveMessage() {
        return adapter.getList() != null && !adapter.getList().isEmpty();
    }

    @Override
    public void setList(final List<Message> list) {
        setList(new AdapterCallBack<MessageAdapter>() {

            @Override
            public MessageAdapter createAdapter() {
                return new MessageAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                adapter.refresh(list);
            }
        });
    }

    @Override
    public void changeList(List<Message> list) {
        // Any message whose id appears in this list gets its read flag set to false. The method
        // returns early when either list is null or empty.
        List<String> idList = sqlHelper.getValueList();
        if (idList == null || idList.isEmpty() || list == null || list.isEmpty()) {
            return;
        }
        for (Message message : list) {
            if (idList.contains(message.getMessageid())) {
                message.setIsread(false);
            }
        }
    }

    @Override
    public void onItemDelete(int position) {
        super.onItemDelete(position);
        adapter.getList().remove(position);
        adapter.notifyItemRemoved(position);
        // A position equal to the reduced count means the last row went. For example, deleting
        // index 1 of 5 rebinds rows 1 to 3.
        if (position != adapter.getItemCount()) {
            adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position); // 刷新被删除数据，以及其后面的数据
        }
    }

    @Override
    public void initData() {// 必须调用
        super.initData();
    }

    @Override
    public void getListAsync(int page) {
        // Page size is 30 and the request code is the page negated, e.g. page 3 is sent with code
        // -3.
        HttpRequest.getMessageList(ValueUtil.userId, deviceId, zone, 30, page, -page, this);
    }

    @Override
    public List<Message> parseArray(String json) {
        return JSON.parseArray(json, Message.class);
    }

    @Override
    public void initEvent() {// 必须调用
        super.initEvent();
    }
}
