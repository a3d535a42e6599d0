// Stand-in for org.angmarch.views.NiceSpinner (its library is not served by any registry): only what this app calls.
package org.angmarch.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list: shows the selected item with a small arrow; a click opens the list below it,
 * and picking an item selects it.
 */
public class NiceSpinner extends TextView {

    private final List<Object> items = new ArrayList<>();
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private final int arrowSize;
    private ListPopupWindow popup;
    private int selectedIndex;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrowSize = (int) (8 * context.getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        setSingleLine(true);
        setClickable(true);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + arrowSize * 2, getPaddingBottom());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
    }

    /** Replaces the items and selects the first. */
    public <T> void attachDataSource(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        setSelectedIndex(0);
    }

    public void setSelectedIndex(int index) {
        if (index < 0 || index >= items.size()) {
            if (items.isEmpty()) {
                selectedIndex = 0;
                setText("");
            }
            return;
        }
        selectedIndex = index;
        Object item = items.get(index);
        setText(item == null ? "" : item.toString());
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void showDropDown() {
        if (items.isEmpty()) {
            return;
        }
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        // This drop-down lists every item, the selected one included, so a clicked position is the
        // item's own index; NiceSpinner instead leaves the selected item out of its drop-down.
        popup.setAdapter(new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedIndex(position);
                dismissDropDown();
            }
        });
        popup.setSelection(selectedIndex);
        popup.show();
    }

    public void dismissDropDown() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        arrowPaint.setColor(getCurrentTextColor());
        float right = getWidth() - arrowSize;
        float top = getHeight() / 2f - arrowSize / 4f;
        arrow.reset();
        arrow.moveTo(right - arrowSize, top);
        arrow.lineTo(right, top);
        arrow.lineTo(right - arrowSize / 2f, top + arrowSize / 2f);
        arrow.close();
        canvas.drawPath(arrow, arrowPaint);
    }
}
