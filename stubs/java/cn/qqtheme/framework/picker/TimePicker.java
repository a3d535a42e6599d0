// Stand-in for cn.qqtheme.framework.picker.TimePicker (its library is not served by any registry): only what this app calls.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * An hour and minute picker that the caller embeds through getContentView(). Hours run 0-23
 * whatever mode is passed; the minute range follows the start and end times.
 */
public class TimePicker {

    private final Activity activity;
    private final PickerColumns columns;
    private final View topLine;
    private int startHour = 0;
    private int startMinute = 0;
    private int endHour = 23;
    private int endMinute = 59;
    private LinearLayout contentView;

    public TimePicker(Activity activity, int mode) {
        this.activity = activity;
        columns = new PickerColumns(activity, 2);
        topLine = new View(activity);
        topLine.setBackgroundColor(Color.LTGRAY);
        columns.get(0).setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateMinuteRange();
            }
        });
        columns.get(0).setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return PickerColumns.twoDigits(value);
            }
        });
        columns.get(1).setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return PickerColumns.twoDigits(value);
            }
        });
        applyRange();
    }

    public void setUseWeight(boolean useWeight) {
        columns.setUseWeight(useWeight);
    }

    /** With cycling disabled the wheels stop at their ends instead of wrapping around. */
    public void setCycleDisable(boolean cycleDisable) {
        columns.setCycleDisable(cycleDisable);
    }

    public void setLabel(String hourLabel, String minuteLabel) {
        columns.setLabels(hourLabel, minuteLabel);
    }

    public void setTextColor(int color) {
        columns.setTextColor(color);
    }

    public void setLabelTextColor(int color) {
        columns.setLabelTextColor(color);
    }

    public void setRangeStart(int hour, int minute) {
        startHour = hour;
        startMinute = minute;
        applyRange();
    }

    public void setRangeEnd(int hour, int minute) {
        endHour = hour;
        endMinute = minute;
        applyRange();
    }

    public void setTopLineVisible(boolean visible) {
        topLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTextPadding(int padding) {
        columns.setTextPadding(padding);
    }

    public void setSelectedItem(int hour, int minute) {
        columns.get(0).setValue(hour);
        updateMinuteRange();
        columns.get(1).setValue(minute);
    }

    /** The selected hour as two digits, e.g. "07". */
    public String getSelectedHour() {
        return PickerColumns.twoDigits(columns.get(0).getValue());
    }

    /** The selected minute as two digits, e.g. "05". */
    public String getSelectedMinute() {
        return PickerColumns.twoDigits(columns.get(1).getValue());
    }

    /** The picker's view: a top line over the hour and minute wheels. */
    public View getContentView() {
        if (contentView == null) {
            contentView = new LinearLayout(activity);
            contentView.setOrientation(LinearLayout.VERTICAL);
            contentView.addView(topLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            contentView.addView(columns.getRow(), new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return contentView;
    }

    private void applyRange() {
        PickerColumns.setRange(columns.get(0), startHour, endHour);
        updateMinuteRange();
    }

    private void updateMinuteRange() {
        int hour = columns.get(0).getValue();
        PickerColumns.setRange(columns.get(1), hour == startHour ? startMinute : 0, hour == endHour ? endMinute : 59);
    }
}
