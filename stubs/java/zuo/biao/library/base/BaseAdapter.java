// Stand-in for the zuo.biao.library BaseAdapter (not served by any registry): only what this app calls.
package zuo.biao.library.base;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, each shown by a BaseView.
 */
public abstract class BaseAdapter<T, BV extends BaseView<T>> extends RecyclerView.Adapter<BV> {

    protected final Activity context;
    private List<T> list = new ArrayList<T>();
    private BaseView.OnItemDeleteListener onItemDeleteListener;
    private BaseView.OnDataChangedListener onDataChangedListener;

    public BaseAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Builds a new row view.
     *
     * @param position the view type RecyclerView asks for (0 here)
     */
    public abstract BV createView(int position, ViewGroup parent);

    /** Shows the given list (the adapter keeps and edits this list object; null means empty). */
    public void refresh(List<T> list) {
        this.list = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    /** The list shown; removing from it must be followed by a notify call. */
    public List<T> getList() {
        return list;
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    void setOnItemDeleteListener(BaseView.OnItemDeleteListener listener) {
        onItemDeleteListener = listener;
    }

    void setOnDataChangedListener(BaseView.OnDataChangedListener listener) {
        onDataChangedListener = listener;
    }

    @Override
    public BV onCreateViewHolder(ViewGroup parent, int viewType) {
        BV bv = createView(viewType, parent);
        bv.createView();
        return bv;
    }

    @Override
    public void onBindViewHolder(BV bv, int position) {
        bv.position = position;
        bv.onItemDeleteListener = onItemDeleteListener;
        bv.onDataChangedListener = onDataChangedListener;
        bv.bindView(getItem(position));
    }
}
