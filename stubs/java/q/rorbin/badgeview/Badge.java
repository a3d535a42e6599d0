// Stand-in for q.rorbin.badgeview.Badge (its library is not served by any registry): only what this app calls.
package q.rorbin.badgeview;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A badge drawn over a target view: a number, a plain dot for -1, nothing for 0. Setters return
 * the badge so they can be chained.
 */
public interface Badge {

    Badge setBadgeNumber(int badgeNumber);

    int getBadgeNumber();

    /** size in dp when isDpValue, else in pixels. */
    Badge setBadgeTextSize(float size, boolean isDpValue);

    /** Where in the target the badge sits, as android.view.Gravity flags. */
    Badge setBadgeGravity(int gravity);

    Badge setGravityOffset(float offset, boolean isDpValue);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setBadgePadding(float padding, boolean isDpValue);

    /** Draws this instead of the plain coloured circle. */
    Badge setBadgeBackground(Drawable drawable);

    Badge setShowShadow(boolean showShadow);

    Badge bindTarget(View targetView);

    /** Hides the badge; its number becomes 0. */
    void hide(boolean animate);
}
