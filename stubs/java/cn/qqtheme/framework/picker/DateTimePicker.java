// Stand-in for cn.qqtheme.framework.picker.DateTimePicker (its library is not served by any registry): only what this app calls.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A dialog with year, month, day, hour and minute wheels. Confirming hands the picked values to
 * the listener; month, day, hour and minute come as two digits. Hours run 0-23 whatever mode
 * is passed.
 */
public class DateTimePicker {

    private static final int YEAR = 0;
    private static final int MONTH = 1;
    private static final int DAY = 2;
    private static final int HOUR = 3;
    private static final int MINUTE = 4;

    /** Marker for the listeners setOnDateTimePickListener accepts. */
    public interface OnDateTimePickListener {
    }

    public interface OnYearMonthDayTimePickListener extends OnDateTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }

    private final Activity activity;
    private final PickerColumns columns;
    private CharSequence titleText = "";
    private int titleTextColor = Color.BLACK;
    private int topLineColor = Color.LTGRAY;
    private int dividerColor = Color.LTGRAY;
    private int submitTextColor = Color.BLACK;
    private int cancelTextColor = Color.BLACK;
    private CharSequence submitText = "OK";
    private CharSequence cancelText = "Cancel";
    private int[] dateStart = {1900, 1, 1};
    private int[] dateEnd = {2100, 12, 31};
    private int[] timeStart = {0, 0};
    private int[] timeEnd = {23, 59};
    private OnDateTimePickListener listener;

    public DateTimePicker(Activity activity, int mode) {
        this.activity = activity;
        columns = new PickerColumns(activity, 5);
        columns.setCycleDisable(false);
        NumberPicker.OnValueChangeListener rangeUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRanges();
            }
        };
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return PickerColumns.twoDigits(value);
            }
        };
        for (int i = 0; i < 5; i++) {
            columns.get(i).setOnValueChangedListener(rangeUpdater);
            if (i != YEAR) {
                columns.get(i).setFormatter(twoDigits);
            }
        }
        updateRanges();
    }

    public void setTitleText(int resId) {
        titleText = activity.getText(resId);
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
    }

    public void setDateRangeStart(int year, int month, int day) {
        dateStart = new int[]{year, month, day};
        updateRanges();
    }

    public void setDateRangeEnd(int year, int month, int day) {
        dateEnd = new int[]{year, month, day};
        updateRanges();
    }

    public void setTimeRangeStart(int hour, int minute) {
        timeStart = new int[]{hour, minute};
        updateRanges();
    }

    public void setTimeRangeEnd(int hour, int minute) {
        timeEnd = new int[]{hour, minute};
        updateRanges();
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    public void setLabelTextColor(int color) {
        columns.setLabelTextColor(color);
    }

    /** Colour of the line between the wheels and the buttons. */
    public void setDividerColor(int color) {
        dividerColor = color;
    }

    public void setTextColor(int color) {
        columns.setTextColor(color);
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setLabel(String yearLabel, String monthLabel, String dayLabel, String hourLabel, String minuteLabel) {
        columns.setLabels(yearLabel, monthLabel, dayLabel, hourLabel, minuteLabel);
    }

    public void setCancelText(int resId) {
        cancelText = activity.getText(resId);
    }

    public void setSubmitText(int resId) {
        submitText = activity.getText(resId);
    }

    /** month is 1-12. */
    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        columns.get(YEAR).setValue(year);
        updateRanges();
        columns.get(MONTH).setValue(month);
        updateRanges();
        columns.get(DAY).setValue(day);
        columns.get(HOUR).setValue(hour);
        updateRanges();
        columns.get(MINUTE).setValue(minute);
    }

    public void setOnDateTimePickListener(OnDateTimePickListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(titleText);
        title.setTextColor(titleTextColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setGravity(Gravity.CENTER);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        content.addView(title);
        content.addView(line(topLineColor));
        content.addView(columns.getRow(), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(line(dividerColor));

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(content)
                .setPositiveButton(submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Only OnYearMonthDayTimePickListener is ever called back here. Any other
                        // implementation of the marker interface gets nothing on confirm, unlike
                        // the library, which also calls its other pick listener types.
                        if (listener instanceof OnYearMonthDayTimePickListener) {
                            ((OnYearMonthDayTimePickListener) listener).onDateTimePicked(
                                    String.valueOf(columns.get(YEAR).getValue()),
                                    PickerColumns.twoDigits(columns.get(MONTH).getValue()),
                                    PickerColumns.twoDigits(columns.get(DAY).getValue()),
                                    PickerColumns.twoDigits(columns.get(HOUR).getValue()),
                                    PickerColumns.twoDigits(columns.get(MINUTE).getValue()));
                        }
                    }
                })
                .setNegativeButton(cancelText, null)
                .create();
        dialog.show();
        Button submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (submit != null) {
            submit.setTextColor(submitTextColor);
        }
        if (cancel != null) {
            cancel.setTextColor(cancelTextColor);
        }
    }

    private View line(int color) {
        View line = new View(activity);
        line.setBackgroundColor(color);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    /** Narrows each wheel to the dates and times the ranges allow for the wheels before it. */
    private void updateRanges() {
        PickerColumns.setRange(columns.get(YEAR), dateStart[0], dateEnd[0]);
        int year = columns.get(YEAR).getValue();
        boolean firstYear = year == dateStart[0];
        boolean lastYear = year == dateEnd[0];
        PickerColumns.setRange(columns.get(MONTH), firstYear ? dateStart[1] : 1, lastYear ? dateEnd[1] : 12);
        int month = columns.get(MONTH).getValue();
        int daysInMonth = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        boolean firstMonth = firstYear && month == dateStart[1];
        boolean lastMonth = lastYear && month == dateEnd[1];
        PickerColumns.setRange(columns.get(DAY), firstMonth ? dateStart[2] : 1,
                lastMonth ? Math.min(dateEnd[2], daysInMonth) : daysInMonth);
        PickerColumns.setRange(columns.get(HOUR), timeStart[0], timeEnd[0]);
        int hour = columns.get(HOUR).getValue();
        PickerColumns.setRange(columns.get(MINUTE), hour == timeStart[0] ? timeStart[1] : 0,
                hour == timeEnd[0] ? timeEnd[1] : 59);
    }
}
