// Stand-in for com.gongwen.marqueen.SimpleMarqueeView (its library is not served by any registry): only what this app calls.
package com.gongwen.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gongwen.marqueen.util.OnItemClickListener;

import java.util.List;

/**
 * Shows the factory's lines one at a time; while flipping, each line slides up and out as the
 * next slides in, every few seconds. A click reports the line showing.
 */
public class SimpleMarqueeView<E> extends ViewFlipper {

    private static final int FLIP_INTERVAL = 3000;
    private static final int ANIMATION_DURATION = 500;

    private SimpleMF<E> factory;
    private OnItemClickListener<TextView, E> onItemClickListener;
    private Integer textColor;

    public SimpleMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(FLIP_INTERVAL);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getDisplayedChild();
                if (onItemClickListener != null && factory != null && position < factory.getData().size()) {
                    onItemClickListener.onItemClickListener((TextView) getCurrentView(), factory.getData().get(position), position);
                }
            }
        });
    }

    /** Replaces the lines with the factory's views. */
    public void setMarqueeFactory(SimpleMF<E> factory) {
        this.factory = factory;
        removeAllViews();
        List<TextView> views = factory.getMarqueeViews();
        for (TextView view : views) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (textColor != null) {
                view.setTextColor(textColor);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setTextColor(int color) {
        textColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(color);
        }
    }

    public void setOnItemClickListener(OnItemClickListener<TextView, E> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** Starts flipping when there is more than one line to flip through. */
    @Override
    public void startFlipping() {
        if (getChildCount() > 1) {
            super.startFlipping();
        }
    }

    private static Animation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIMATION_DURATION);
        return animation;
    }
}
