/*
 * Shows the user's list of Socket devices fetched over HTTP, sorted before display. onCreateView
 * runs setup and starts a refresh, and getListAsync loads pages of 20. initTimer starts polling
 * every ten seconds and stopTimer ends it. The poll, and onDataChanged with type 3, reload every
 * page loaded so far in a single request under ValueUtil.DEVICES_LIST_REFRESH_CODE. The
 * isRefreshList flag, set by getListAsync, makes the poll skip while a paged load is marked as
 * running.
 */
package com.quateria.smartsocket.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quateria.smartsocket.adapter.SocketAdapter;
import com.quateria.smartsocket.model.Socket;
import com.quateria.smartsocket.util.HttpRequest;
import com.quateria.smartsocket.util.ValueUtil;
import com.quateria.smartsocket.view.SocketView;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zuo.biao.library.base.BaseHttpRecyclerFragment;
import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.util.JSON;

/**
 * 使用RecyclerView展示Socket列表的Fragment
 */
public class SocketRecyclerFragment extends BaseHttpRecyclerFragment<Socket, SocketView, SocketAdapter> {
    private static final String TAG = "DemoFragment";

    private String userId = "";
    private Timer timer;
    private TimerTask task;

    public static SocketRecyclerFragment createInstance(String userId) {
        SocketRecyclerFragment recyclerFragment = new SocketRecyclerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARGUMENT_USER_ID", userId);
        recyclerFragment.setArguments(bundle);
        return recyclerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        argument = getArguments();
        if (argument != null) {
            userId = argument.getString("ARGUMENT_USER_ID");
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
    }

    @Override
    public void setList(final List<Socket> list) {
        if (list != null && !list.isEmpty()) {
            // Sorts the incoming list in place by Socket's natural order. Null or empty lists are
            // passed on unsorted.
            Collections.sort(list);
        }
        setList(new AdapterCallBack<SocketAdapter>() {
            @Override
            public SocketAdapter createAdapter() {
                return new SocketAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                adapter.refresh(list);
            }
        });
    }



    @Override
    public void onItemDelete(int position) {
        super.onItemDelete(position);
        adapter.getList().remove(position);
        adapter.notifyItemRemoved(position);
        if (position != adapter.getItemCount()) {
            adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position); // 刷新被删除数据，以及其后面的数据
        }
    }

    public void refreshList() {
        srlBaseHttpRecycler.autoRefresh();
    }

    /**
     * Each call replaces the timer and task fields, so stopTimer only reaches the most recent
     * pair.
     */
    public void initTimer() {
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread. It skips the poll while isRefreshList is true,
                // so a paged load and a full reload do not overlap.
                if (!isRefreshList) {
                    // Asks for all rows loaded so far as one page 0. For example, getPage() of 2
                    // requests 60 items.
                    HttpRequest.getDevicesList(ValueUtil.userId, (getPage() + 1) * 20, 0, ValueUtil.DEVICES_LIST_REFRESH_CODE, SocketRecyclerFragment.this);
                }
            }
        };
        timer = new Timer();
        // The first run is immediate and later runs follow every 10000 ms.
        timer.schedule(task, Calendar.getInstance().getTime(), 10000);
    }

    /**
     * The null checks make repeated calls harmless, and clearing the fields lets initTimer build a
     * fresh pair later.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    public void initData() {// 必须调用
        super.initData();
    }

    @Override
    public void getListAsync(int page) {
        // Set before the request so the polling task holds off.
        isRefreshList = true;
        HttpRequest.getDevicesList(ValueUtil.userId, 20, page, -page, this);
    }

    @Override
    public void changeList(List<Socket> list) {

    }

    @Override
    public List parseArray(String json) {
        return JSON.parseArray(json, Socket.class);
    }

    @Override
    public void initEvent() {// 必须调用
        super.initEvent();
    }

    @Override
    public void onDataChanged(int position, int type) {
        super.onDataChanged(position, type);
        // Type 3 triggers the same full reload of all loaded rows that the timer performs.
        if (type == 3) {
            HttpRequest.getDevicesList(ValueUtil.userId, (getPage() + 1) * 20, 0, ValueUtil.DEVICES_LIST_REFRESH_CODE, this);
        }
    }

}
