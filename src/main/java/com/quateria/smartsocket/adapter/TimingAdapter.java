/*
 * Binds Timing items to list rows: whenever the base adapter needs a row, a new TimingView is
 * built on the adapter's context and the given parent.
 */
package com.quateria.smartsocket.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.quateria.smartsocket.model.Timing;
import com.quateria.smartsocket.view.TimingView;

import zuo.biao.library.base.BaseAdapter;

public class TimingAdapter extends BaseAdapter<Timing, TimingView> {

    public TimingAdapter(Activity context) {
        super(context);
    }

    @Override
    public TimingView createView(int position, ViewGroup parent) {
        return new TimingView(context, parent);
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
