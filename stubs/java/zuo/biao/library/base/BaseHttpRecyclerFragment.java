// Stand-in for the zuo.biao.library BaseHttpRecyclerFragment (not served by any registry): only what this app calls.
package zuo.biao.library.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

/**
 * A pull-to-refresh list filled page by page over HTTP.
 * <p>
 * Pages count from 0. A refresh asks for page 0 and a scroll to the end asks for the next page,
 * each through getListAsync(page); the subclass sends the request with request code -page and
 * this fragment as listener. The answer is {"result":0,"data":[...]}: the data array goes
 * through parseArray and changeList, and then setList gets the whole list (page 0 replaces the
 * rows, a later page is appended; an empty later page means there are no more pages).
 * An answer with a positive request code is a reload of every loaded row: it replaces the list
 * and keeps the page.
 * <p>
 * Subclasses call super.onCreateView, then initView, initData and initEvent, and return view.
 */
public abstract class BaseHttpRecyclerFragment<T, BV extends BaseView<T>, A extends BaseAdapter<T, BV>>
        extends Fragment implements OnHttpResponseListener, BaseView.OnItemDeleteListener,
        BaseView.OnDataChangedListener {

    private static final String TAG = "BaseHttpRecycler";

    /** The screen showing this fragment. */
    protected Activity context;
    /** The root view built by onCreateView. */
    protected View view;
    /** The arguments, for subclasses to read. */
    protected Bundle argument;
    protected A adapter;
    protected RefreshLayout srlBaseHttpRecycler;
    /** True while a page load is on its way. */
    protected boolean isRefreshList;
    /** A name subclasses may give the list, used in log lines. */
    protected String fragmentType = "";

    private RecyclerView rvBaseRecycler;
    /** The last page loaded. */
    private int page;
    /** The page being loaded, or -1. */
    private int loadingPage = -1;
    private boolean hasMorePages = true;

    /**
     * Asks for one page: the subclass sends the request with request code -page and this
     * fragment as listener.
     */
    public abstract void getListAsync(int page);

    /** Turns the "data" array of an answer into items. */
    public abstract List<T> parseArray(String json);

    /** Lets the subclass adjust the new items before they are shown. */
    public abstract void changeList(List<T> list);

    /** Shows the whole list, normally through setList(AdapterCallBack). */
    public abstract void setList(List<T> list);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        argument = getArguments();

        rvBaseRecycler = new RecyclerView(context);
        rvBaseRecycler.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rvBaseRecycler.setLayoutManager(new LinearLayoutManager(context));

        srlBaseHttpRecycler = new RefreshLayout(context);
        srlBaseHttpRecycler.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        srlBaseHttpRecycler.addView(rvBaseRecycler);
        srlBaseHttpRecycler.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(0);
            }
        });
        view = srlBaseHttpRecycler;
        return view;
    }

    public void initView() {
    }

    /** Creates the adapter with an empty list, so it exists before the first answer. */
    public void initData() {
        if (adapter == null) {
            setList(new ArrayList<T>());
        }
    }

    /** Asks for the next page when the list is scrolled to its end. */
    public void initEvent() {
        rvBaseRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy <= 0 || loadingPage >= 0 || !hasMorePages || adapter == null) {
                    return;
                }
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (lm != null && lm.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadPage(page + 1);
                }
            }
        });
    }

    /** The last page loaded (0 for the first). */
    public int getPage() {
        return page;
    }

    private void loadPage(int p) {
        loadingPage = p;
        isRefreshList = true;
        getListAsync(p);
    }

    /** Creates the adapter on the first call, then lets the callback fill it. */
    public void setList(AdapterCallBack<A> callBack) {
        if (adapter == null) {
            adapter = callBack.createAdapter();
            adapter.setOnItemDeleteListener(this);
            adapter.setOnDataChangedListener(this);
            rvBaseRecycler.setAdapter(adapter);
        }
        callBack.refreshAdapter();
    }

    public void setRecyclerPadding(int left, int top, int right, int bottom) {
        rvBaseRecycler.setPadding(left, top, right, bottom);
        rvBaseRecycler.setClipToPadding(false);
    }

    /** Draws a one-pixel line of the colour between rows. */
    public void addDecoration(int colorResId) {
        GradientDrawable line = new GradientDrawable();
        line.setColor(ContextCompat.getColor(context, colorResId));
        line.setSize(1, 1);
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(line);
        rvBaseRecycler.addItemDecoration(decoration);
    }

    /** The row's view removed its item; subclasses remove it from the list after this. */
    @Override
    public void onItemDelete(int position) {
    }

    /** The row's item changed; the row is drawn again. */
    @Override
    public void onDataChanged(int position, int type) {
        if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        boolean pageLoad = requestCode <= 0;
        if (pageLoad) {
            int answeredPage = -requestCode;
            if (loadingPage >= 0 && answeredPage != loadingPage) {
                return; // an older page request, overtaken by a newer one
            }
            loadingPage = -1;
            isRefreshList = false;
            if (srlBaseHttpRecycler != null) {
                srlBaseHttpRecycler.setRefreshing(false);
            }
        }
        if (e != null) {
            android.util.Log.w(TAG, fragmentType + " list request " + requestCode + " failed: " + e);
            return;
        }
        List<T> rows = parseRows(resultJson);
        if (rows == null) {
            android.util.Log.w(TAG, fragmentType + " list request " + requestCode + " gave no list: " + resultJson);
            return;
        }
        changeList(rows);

        List<T> full;
        if (pageLoad && -requestCode > 0) {
            int answeredPage = -requestCode;
            if (rows.isEmpty()) {
                hasMorePages = false;
                return;
            }
            full = new ArrayList<T>();
            if (adapter != null && adapter.getList() != null) {
                full.addAll(adapter.getList());
            }
            full.addAll(rows);
            page = answeredPage;
            hasMorePages = true;
        } else {
            full = rows;
            if (pageLoad) {
                page = 0;
                hasMorePages = !rows.isEmpty();
            }
        }
        setList(full);
    }

    /**
     * @return the items of the "data" array of a {"result":0,...} answer (empty when there is no
     *         data), or null for any other answer
     */
    private List<T> parseRows(String resultJson) {
        JSONObject object = JSON.parseObject(resultJson);
        if (object == null || object.getIntValue("result") != 0) {
            return null;
        }
        String data = object.getString("data");
        List<T> parsed = data == null || data.trim().isEmpty() ? null : parseArray(data);
        return parsed == null ? new ArrayList<T>() : new ArrayList<T>(parsed);
    }

    /**
     * The pull-to-refresh layout; autoRefresh shows the spinner and starts a refresh.
     */
    public static class RefreshLayout extends SwipeRefreshLayout {

        private OnRefreshListener refreshListener;

        public RefreshLayout(Context context) {
            super(context);
        }

        @Override
        public void setOnRefreshListener(OnRefreshListener listener) {
            super.setOnRefreshListener(listener);
            refreshListener = listener;
        }

        public void autoRefresh() {
            setRefreshing(true);
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
    }
}
