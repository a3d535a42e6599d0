// Stand-in for com.github.mikephil.charting.animation.Easing (its library is not served by any registry): only what this app calls.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;
import android.view.animation.LinearInterpolator;

public class Easing {

    private Easing() {
    }

    /** Time curves of chart animations. */
    public enum EasingOption {
        Linear(new LinearInterpolator());

        private final TimeInterpolator interpolator;

        EasingOption(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
        }

        public TimeInterpolator getInterpolator() {
            return interpolator;
        }
    }
}
