/*
 * Shows a paged list of DoorBell records fetched over HTTP for the device in ValueUtil.deviceId.
 * onCreateView runs initView, initData and initEvent in that order and then starts a refresh.
 * getListAsync sends the request with this fragment as listener, parseArray turns response JSON
 * into DoorBell objects, and setList hands them to a DoorBellAdapter created through the callback.
 * refreshList and onItemDelete change the adapter's list in place.
 */
package com.quateria.smartsocket.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quateria.smartsocket.adapter.DoorBellAdapter;
import com.quateria.smartsocket.model.DoorBell;
import com.quateria.smartsocket.util.HttpRequest;
import com.quateria.smartsocket.util.ValueUtil;
import com.quateria.smartsocket.view.DoorBellView;

import java.util.List;

import zuo.biao.library.base.BaseHttpRecyclerFragment;
import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.util.JSON;

/**
 * 使用RecyclerView展示DoorBell信息的Fragment
 */
public class DoorBellRecyclerFragment extends BaseHttpRecyclerFragment<DoorBell, DoorBellView, DoorBellAdapter> {

    public static DoorBellRecyclerFragment createInstance() {
        return new DoorBellRecyclerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        initView();
        initData();
        initEvent();

        // The refresh starts right after setup, so the list loads without a pull gesture.
        srlBaseHttpRecycler.autoRefresh();

        return view;
    }

    @Override
    public void initView() {// 必须调用
        super.initView();

    }


    @Override
    public void initData() {// 必须调用
        super.initData();

    }


    @Override
    public void initEvent() {// 必须调用
        super.initEvent();
    }

    /**
     * "refresh" reloads from the server and "clear" empties the shown list. Any other flag does
     * nothing, and clearing a missing or empty list skips the notify.
     */
    public void refreshList(String flag) {
        if ("refresh".equals(flag)) {
            srlBaseHttpRecycler.autoRefresh();
            return;
        }
        if ("clear".equals(flag)) {
            if (adapter.getList() != null && !adapter.getList().isEmpty()) {
                adapter.getList().clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    public int getListCount() {
        return adapter.getCount();
    }

    @Override
    public void onItemDelete(int position) {
        super.onItemDelete(position);
        adapter.getList().remove(position);
        adapter.notifyItemRemoved(position);
        // The count has already dropped by one, so a position equal to it means the last row went.
        // For example, deleting index 1 of 5 rebinds rows 1 to 3 (range count 3).
        if (position != adapter.getItemCount()) {
            adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position); // 刷新被删除数据，以及其后面的数据
        }
    }


    @Override
    public void setList(final List<DoorBell> list) {
        setList(new AdapterCallBack<DoorBellAdapter>() {

            @Override
            public DoorBellAdapter createAdapter() {
                return new DoorBellAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                adapter.refresh(list);
            }
        });
    }

    @Override
    public void getListAsync(int page) {
        // Page size is 20 and the request code is the page negated, so page 2 is sent with code
        // -2.
        HttpRequest.getSocketDetectorList(ValueUtil.deviceId, 20, page, -page, this);
    }

    @Override
    public void changeList(List<DoorBell> list) {

    }

    @Override
    public List<DoorBell> parseArray(String json) {
        return JSON.parseArray(json, DoorBell.class);
    }

}
