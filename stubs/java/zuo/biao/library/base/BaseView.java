// Stand-in for the zuo.biao.library BaseView (not served by any registry): only what this app calls.
package zuo.biao.library.base;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zuo.biao.library.util.CommonUtil;

/**
 * One list row on a RecyclerView: inflates its layout, then createView finds the child views and
 * bindView shows one item. BaseAdapter fills position and the two listeners.
 */
public abstract class BaseView<T> extends RecyclerView.ViewHolder {

    /** Told that the row at a position should be removed from the list. */
    public interface OnItemDeleteListener {
        void onItemDelete(int position);
    }

    /** Told that the item at a position changed; type says how (the list owner decides). */
    public interface OnDataChangedListener {
        void onDataChanged(int position, int type);
    }

    protected final Activity context;
    /** The item shown, set by bindView. */
    protected T data;
    /** The adapter position of the item shown. */
    protected int position;
    protected OnItemDeleteListener onItemDeleteListener;
    protected OnDataChangedListener onDataChangedListener;

    public BaseView(Activity context, int layoutResId, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(layoutResId, parent, false));
        this.context = context;
    }

    /**
     * Subclasses find their child views, then return super.createView().
     *
     * @return the row's view
     */
    public View createView() {
        return itemView;
    }

    /** Subclasses call super.bindView first, then read data. */
    public void bindView(T data) {
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) itemView.findViewById(id);
    }

    public <V extends View> V findView(int id, View.OnClickListener listener) {
        V v = findView(id);
        if (v != null) {
            v.setOnClickListener(listener);
        }
        return v;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getString(int id) {
        return context.getString(id);
    }

    public int getColor(int id) {
        return ContextCompat.getColor(context, id);
    }

    public void showShortToast(int stringResId) {
        CommonUtil.showShortToast(context, context.getString(stringResId));
    }

    public void showShortToast(String text) {
        CommonUtil.showShortToast(context, text);
    }

    /** Shows the screen's progress dialog (the screen is a BaseActivity). */
    public void showProgressDialog(int stringResId) {
        ((BaseActivity) context).showProgressDialog(stringResId);
    }

    public void dismissProgressDialog() {
        ((BaseActivity) context).dismissProgressDialog();
    }
}
