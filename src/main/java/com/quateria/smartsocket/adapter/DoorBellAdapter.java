/*
 * Binds DoorBell items to list rows: whenever the base adapter needs a row, a new DoorBellView is
 * built on the adapter's context and the given parent.
 */
package com.quateria.smartsocket.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.quateria.smartsocket.model.DoorBell;
import com.quateria.smartsocket.view.DoorBellView;

import zuo.biao.library.base.BaseAdapter;

public class DoorBellAdapter extends BaseAdapter<DoorBell, DoorBellView> {

    public DoorBellAdapter(Activity context) {
        super(context);
    }

    @Override
    public DoorBellView createView(int position, ViewGroup parent) {
        return new DoorBellView(context, parent);
    }


    /**
     * id可以是position，可以是内容的id，与getItemId()具体实现有关
     */
    @Override
    public long getItemId(int position) {
        // Keeps the base adapter's item id scheme unchanged.
        return super.getItemId(position);
    }


}
