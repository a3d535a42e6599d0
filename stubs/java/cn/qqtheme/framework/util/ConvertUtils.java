// Stand-in for cn.qqtheme.framework.util.ConvertUtils (its library is not served by any registry): only what this app calls.
package cn.qqtheme.framework.util;

import android.content.Context;
import android.util.TypedValue;

public class ConvertUtils {

    private ConvertUtils() {
    }

    /** Converts density-independent pixels to pixels for the context's display. */
    public static int toPx(Context context, float dpValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
