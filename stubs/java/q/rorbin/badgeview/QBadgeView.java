// Stand-in for q.rorbin.badgeview.QBadgeView (its library is not served by any registry): only what this app calls.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

/**
 * A badge bound to a target view. It is drawn in the target's overlay, so the target keeps its
 * place and size in its layout: a number in a red rounded box ("99+" above 99), a small dot for
 * -1, nothing for 0.
 */
public class QBadgeView implements Badge {

    private final float density;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BadgeDrawable drawable = new BadgeDrawable();
    private final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            drawable.setBounds(0, 0, right - left, bottom - top);
        }
    };
    private View target;
    private int badgeNumber;
    private int gravity = Gravity.END | Gravity.TOP;
    private float offsetX;
    private float offsetY;
    private float padding;
    private Drawable badgeBackground;
    private boolean showShadow = true;

    public QBadgeView(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        backgroundPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
        padding = 2 * density;
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        refresh();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return badgeNumber;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isDpValue) {
        textPaint.setTextSize(isDpValue ? size * density : size);
        refresh();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        refresh();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offset, boolean isDpValue) {
        return setGravityOffset(offset, offset, isDpValue);
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? offsetX * density : offsetX;
        this.offsetY = isDpValue ? offsetY * density : offsetY;
        refresh();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? padding * density : padding;
        refresh();
        return this;
    }

    @Override
    public Badge setBadgeBackground(Drawable drawable) {
        badgeBackground = drawable;
        refresh();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        refresh();
        return this;
    }

    @Override
    public Badge bindTarget(View targetView) {
        if (target != null) {
            target.getOverlay().remove(drawable);
            target.removeOnLayoutChangeListener(layoutListener);
        }
        target = targetView;
        if (target != null) {
            drawable.setBounds(0, 0, target.getWidth(), target.getHeight());
            // The badge is drawn in the target's overlay, and the target stays where it is in its
            // parent. The library's QBadgeView is a View of its own, and binding it moves the
            // target into a container that holds both.
            target.getOverlay().add(drawable);
            target.addOnLayoutChangeListener(layoutListener);
        }
        refresh();
        return this;
    }

    @Override
    public void hide(boolean animate) {
        // The animate flag is ignored here. The badge simply disappears by setting the number to
        // 0, whereas the library can play an animation when hiding with animate true.
        setBadgeNumber(0);
    }

    /** The badge's text: the number, "99+" above 99, empty for the dot. */
    public String getBadgeText() {
        if (badgeNumber < 0) {
            return "";
        }
        return badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
    }

    private void refresh() {
        drawable.invalidateSelf();
        if (target != null) {
            target.invalidate();
        }
    }

    /** Where the badge goes inside the target's bounds. */
    private void computeBadgeRect(Rect container, Rect out) {
        int width;
        int height;
        if (badgeNumber < 0) {
            width = height = (int) (textPaint.getTextSize() * 0.7f);
        } else {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            height = (int) (metrics.descent - metrics.ascent + padding);
            width = Math.max(height, (int) (textPaint.measureText(getBadgeText()) + padding * 2));
        }
        Gravity.apply(gravity, width, height, container, (int) offsetX, (int) offsetY, out);
    }

    private class BadgeDrawable extends Drawable {

        private final Rect badgeRect = new Rect();
        private final RectF badgeRectF = new RectF();

        @Override
        public void draw(Canvas canvas) {
            if (badgeNumber == 0 || target == null || target.getVisibility() != View.VISIBLE) {
                return;
            }
            computeBadgeRect(getBounds(), badgeRect);
            if (badgeBackground != null) {
                badgeBackground.setBounds(badgeRect);
                badgeBackground.draw(canvas);
            } else {
                if (showShadow) {
                    backgroundPaint.setShadowLayer(2 * density, 0, 0, Color.GRAY);
                } else {
                    backgroundPaint.clearShadowLayer();
                }
                badgeRectF.set(badgeRect);
                float radius = badgeRectF.height() / 2;
                canvas.drawRoundRect(badgeRectF, radius, radius, backgroundPaint);
            }
            if (badgeNumber > 0) {
                Paint.FontMetrics metrics = textPaint.getFontMetrics();
                float baseline = badgeRect.exactCenterY() - (metrics.ascent + metrics.descent) / 2;
                canvas.drawText(getBadgeText(), badgeRect.exactCenterX(), baseline, textPaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            backgroundPaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            backgroundPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
