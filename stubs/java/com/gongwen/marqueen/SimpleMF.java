// Stand-in for com.gongwen.marqueen.SimpleMF (its library is not served by any registry): only what this app calls.
package com.gongwen.marqueen;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Makes one single-line TextView per data item, showing the item's text. */
public class SimpleMF<E> {

    private final Context context;
    private final List<E> data = new ArrayList<>();
    private final List<TextView> views = new ArrayList<>();

    public SimpleMF(Context context) {
        this.context = context;
    }

    public void setData(List<E> list) {
        data.clear();
        views.clear();
        if (list != null) {
            data.addAll(list);
        }
        for (E item : data) {
            TextView textView = new TextView(context);
            textView.setText(item == null ? "" : item.toString());
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            views.add(textView);
        }
    }

    public List<E> getData() {
        return Collections.unmodifiableList(data);
    }

    public List<TextView> getMarqueeViews() {
        return Collections.unmodifiableList(views);
    }
}
