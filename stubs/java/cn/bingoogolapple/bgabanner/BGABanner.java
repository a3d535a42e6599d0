// Stand-in for cn.bingoogolapple.bgabanner.BGABanner (its library is not served by any registry): only what this app calls.
package cn.bingoogolapple.bgabanner;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pages shown one at a time. A horizontal swipe moves to the next or previous page;
 * with auto play on, the pages advance every few seconds while the banner is attached.
 */
public class BGABanner extends FrameLayout {

    /** Called when the enter or the skip view of a guide banner is clicked. */
    public interface GuideDelegate {
        void onClickEnterOrSkip();
    }

    /** Fills one page view with its model. */
    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    private static final long AUTO_PLAY_INTERVAL = 3000;

    private final List<View> pages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Adapter adapter;
    private int currentItem;
    private boolean autoPlayAble;
    private float downX;
    private final int touchSlop;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                showPage(currentItem + 1);
            }
            handler.postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Finds the enter and skip views in the hosting activity and calls the delegate when either is
     * clicked.
     */
    public void setEnterSkipViewIdAndDelegate(int enterResId, int skipResId, final GuideDelegate delegate) {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onClickEnterOrSkip();
                }
            }
        };
        Activity activity = findActivity(getContext());
        View root = activity != null ? activity.getWindow().getDecorView() : getRootView();
        View enter = root.findViewById(enterResId);
        View skip = root.findViewById(skipResId);
        if (enter != null) {
            enter.setOnClickListener(listener);
        }
        if (skip != null) {
            skip.setOnClickListener(listener);
        }
    }

    /** Shows the given drawable or mipmap resources as image pages, decoded within the size limits. */
    public void setData(BGALocalImageSize localImageSize, ImageView.ScaleType scaleType, int... resIds) {
        List<View> views = new ArrayList<>();
        for (int resId : resIds) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(scaleType);
            Bitmap bitmap = localImageSize == null ? null : localImageSize.decode(getResources(), resId);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(resId);
            }
            views.add(imageView);
        }
        setPages(views);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    /** Inflates one page per model from the given layout and lets the adapter fill it; tips are not shown. */
    @SuppressWarnings("unchecked")
    public void setData(int layoutResId, List<? extends Object> models, List<String> tips) {
        List<View> views = new ArrayList<>();
        if (models != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < models.size(); i++) {
                View view = inflater.inflate(layoutResId, this, false);
                if (adapter != null) {
                    adapter.fillBannerItem(this, view, models.get(i), i);
                }
                views.add(view);
            }
        }
        setPages(views);
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        this.autoPlayAble = autoPlayAble;
        updateAutoPlay();
    }

    private void setPages(List<View> views) {
        for (View page : pages) {
            removeView(page);
        }
        pages.clear();
        pages.addAll(views);
        for (int i = 0; i < pages.size(); i++) {
            addView(pages.get(i), i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        showPage(0);
        updateAutoPlay();
    }

    private void showPage(int index) {
        if (pages.isEmpty()) {
            currentItem = 0;
            return;
        }
        // Pages change by toggling visibility, with no slide animation, unlike the real BGABanner,
        // which pages through a ViewPager.
        currentItem = (index % pages.size() + pages.size()) % pages.size();
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == currentItem ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop) {
                    // A swipe flips one page only on release and the page does not follow the
                    // finger, unlike the real ViewPager-based banner, which drags with it.
                    showPage(dx < 0 ? currentItem + 1 : currentItem - 1);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    private void updateAutoPlay() {
        handler.removeCallbacks(autoPlayTask);
        if (autoPlayAble && pages.size() > 1 && isAttachedToWindow()) {
            handler.postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
