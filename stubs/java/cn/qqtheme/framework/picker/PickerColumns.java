// Part of the stand-in for cn.qqtheme.framework.picker (its library is not served by any registry): the shared
// wheel columns of DateTimePicker and TimePicker, built on android.widget.NumberPicker.
package cn.qqtheme.framework.picker;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A row of number wheels, each followed by its label. */
class PickerColumns {

    final List<NumberPicker> wheels = new ArrayList<>();
    final List<TextView> labels = new ArrayList<>();
    private final Context context;
    private LinearLayout row;
    private boolean useWeight = true;
    private int textPadding;

    PickerColumns(Context context, int count) {
        this.context = context;
        for (int i = 0; i < count; i++) {
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels.add(wheel);
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            labels.add(label);
        }
    }

    NumberPicker get(int index) {
        return wheels.get(index);
    }

    /** Sets the wheel's range and keeps its value inside it. */
    static void setRange(NumberPicker wheel, int min, int max) {
        int value = wheel.getValue();
        // The order avoids a transient min > max.
        if (min > wheel.getMaxValue()) {
            wheel.setMaxValue(max);
            wheel.setMinValue(min);
        } else {
            wheel.setMinValue(min);
            wheel.setMaxValue(max);
        }
        wheel.setValue(Math.max(min, Math.min(max, value)));
    }

    static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    void setLabels(String... texts) {
        for (int i = 0; i < labels.size(); i++) {
            labels.get(i).setText(i < texts.length ? texts[i] : "");
        }
    }

    void setTextColor(int color) {
        // NumberPicker.setTextColor exists only from API 29, so on older devices this stub skips
        // the call and the wheels keep the theme's text colour. The library's own wheels take the
        // colour on any version.
        if (Build.VERSION.SDK_INT >= 29) {
            for (NumberPicker wheel : wheels) {
                wheel.setTextColor(color);
            }
        }
    }

    void setLabelTextColor(int color) {
        for (TextView label : labels) {
            label.setTextColor(color);
        }
    }

    void setCycleDisable(boolean disable) {
        for (NumberPicker wheel : wheels) {
            wheel.setWrapSelectorWheel(!disable);
        }
    }

    void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
        if (row != null) {
            applyLayout();
        }
    }

    void setTextPadding(int padding) {
        textPadding = padding;
        if (row != null) {
            applyLayout();
        }
    }

    /** The row of wheels and labels, built on first use. */
    LinearLayout getRow() {
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);
            for (int i = 0; i < wheels.size(); i++) {
                row.addView(wheels.get(i));
                row.addView(labels.get(i));
            }
            applyLayout();
        }
        return row;
    }

    private void applyLayout() {
        for (int i = 0; i < wheels.size(); i++) {
            LinearLayout.LayoutParams params = useWeight
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            wheels.get(i).setLayoutParams(params);
            labels.get(i).setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            labels.get(i).setPadding(textPadding / 2, 0, textPadding, 0);
        }
    }
}
