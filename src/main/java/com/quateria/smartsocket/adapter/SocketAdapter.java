/*
 * Binds Socket items to list rows: whenever the base adapter needs a row, a new SocketView is
 * built on the adapter's context and the given parent.
 */
package com.quateria.smartsocket.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.quateria.smartsocket.model.Socket;
import com.quateria.smartsocket.view.SocketView;

import zuo.biao.library.base.BaseAdapter;

public class SocketAdapter extends BaseAdapter<Socket, SocketView> {

    public SocketAdapter(Activity context) {
        super(context);
    }

    @Override
    public SocketView createView(int position, ViewGroup parent) {
        return new SocketView(context, parent);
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
