/*
 * Draws two load curves as line charts, a ten-minute series and a one-day series, first from the
 * "ten_minute" and "one_day" intent extras and later from the device. initLineChart does all the
 * drawing. It tells the two charts apart by comparing the passed chart with lineMinuteChart, so
 * initView must have set both fields first. The refresh button sends one command through
 * SocketManager, splits the 216-byte reply into 48 day values and 60 minute values, clears both
 * charts and redraws them. Each axis labels time counted back from the newest point, which sits at
 * the right end.
 */
package com.quateria.smartsocket.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.quateria.smartsocket.R;
import com.quateria.smartsocket.interfaces.OnSocketResponseListener;
import com.quateria.smartsocket.util.CmdDataUtil;
import com.quateria.smartsocket.util.ResultCode;
import com.quateria.smartsocket.util.SocketManager;
import com.quateria.smartsocket.util.ValueUtil;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.JSON;

public class ViewCurrentTrendActivity extends BaseActivity {

    /**
     * These hold the day and minute series as received in the starting intent; a refresh does not
     * replace them.
     */
    private List<Float> listDay;
    private List<Float> listMinute;
    private LineChart lineMinuteChart;
    private LineChart lineDayChart;
    private ScrollView scrollview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_current_trend);
        // Unchecked casts of the serializable extras; initLineChart needs both lists present and
        // non-empty, since it calls size, max and min on them.
        listDay = (List<Float>) getIntent().getSerializableExtra("one_day");
        listMinute = (List<Float>) getIntent().getSerializableExtra("ten_minute");

        initView();
        initData();
        initEvent();
    }

    /**
     * Turns list positions into x positions so the series spans the axis: minute point i goes to
     * (i+1)/6, so 60 points run from 1/6 to 10, and day point i goes to (i+1)/2, so 48 points run
     * from 0.5 to 24.
     */
    private void initLineChart(final LineChart chart, List<Float> list, String description) {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (chart.equals(lineMinuteChart)) {
                entries.add(new Entry((float) ((i + 1) / 6.0), list.get(i)));
            } else {
                entries.add(new Entry((float) ((i + 1) / 2.0), list.get(i)));
            }
        }
        LineDataSet lineDataSet;
        if (chart.equals(lineMinuteChart)) {
            lineDataSet = new LineDataSet(entries, description);
        } else {
            lineDataSet = new LineDataSet(entries, description);
        }
        // One colour for the line and its circles; the circles are then switched off, and the line
        // is drawn as a horizontal Bezier curve.
        lineDataSet.setColor(Color.parseColor("#749FFF"));
        lineDataSet.setCircleColor(Color.parseColor("#749FFF"));
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setHighLightColor(Color.RED);
        lineDataSet.setLineWidth(1.6f);
        lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        final LineData lineData = new LineData(lineDataSet);
        chart.setNoDataText(getString(R.string.no_data));
        // Hides the per-point value labels.
        lineData.setDrawValues(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        Description d = new Description();
        final NumberFormat nf = NumberFormat.getInstance();
        if (chart.equals(lineMinuteChart)) {
            xAxis.setGranularity(0.5f);// 所有刻度线的间隔
            xAxis.setAxisMinimum(0f);// 坐标轴最小值
            xAxis.setAxisMaximum(10f);// 坐标轴最大值
            xAxis.setLabelCount(20, false);
            d.setText(getString(R.string.trend_minute));
            // Labels count backwards from the right edge: the last minute point, at x = 10, reads
            // 0, and the first, at x = 1/6, reads about 9.83.
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return nf.format(10f - value);
                }
            });
        } else {
            xAxis.setGranularity(0.5f);// 所有刻度线的间隔
            xAxis.setAxisMinimum(0f);// 坐标轴最小值
            xAxis.setAxisMaximum(24f);// 坐标轴最大值
            xAxis.setLabelCount(24, false);
            d.setText(getString(R.string.trend_hour));
            // Same reversal over 24: the last day point, at x = 24, reads 0, and the first, at x =
            // 0.5, reads 23.5.
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return nf.format(24f - value);
                }
            });
        }
        chart.setDescription(d);
        YAxis yleft = chart.getAxisLeft();
        YAxis yright = chart.getAxisRight();
        yright.setEnabled(false);
        yleft.setGranularity(0.001f);
        // Requests one label per 0.01 of the largest value, plus one; a maximum near 1.2 asks for
        // about 121 labels.
        yleft.setLabelCount(((int) (Collections.max(list) / 0.01 + 1)), false);
        // Leaves 0.02 of room under the smallest value but never goes below zero: a minimum of 0.5
        // gives 0.48, while 0.01 gives 0.
        if (Collections.min(list) - 0.02 <= 0) {
            yleft.setAxisMinimum(0);
        } else {
            yleft.setAxisMinimum((float) (Collections.min(list) - 0.02));
        }
        chart.setData(lineData);
        chart.notifyDataSetChanged();
        // Zoom is off; both axes animate linearly over two seconds, and then the chart is redrawn.
        chart.setScaleEnabled(false);
        chart.animateY(2000, Easing.EasingOption.Linear);
        chart.animateX(2000, Easing.EasingOption.Linear);
        chart.invalidate();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(R.id.top_view).init();
    }

    @Override
    public void initView() {
        lineMinuteChart = findView(R.id.lineMinuteChart);
        lineDayChart = findView(R.id.lineDayChart);
        scrollview = findView(R.id.scrollview);
    }

    @Override
    public void initData() {
        initLineChart(lineMinuteChart, listMinute, getString(R.string.ten_minute_load_curve));
        initLineChart(lineDayChart, listDay, getString(R.string.one_day_load_curve));
    }

    @Override
    public void initEvent() {
        findView(R.id.btnRefresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a settings command for 59 with the value array {1}, addressed with the
                // device id held in ValueUtil.
                byte[] cmdData = CmdDataUtil.getSettingCmdData(
                        "02",
                        "PC",
                        ValueUtil.deviceId,
                        59,
                        new int[]{1});
                // Request code 3 and the progress text go with the command; the reply comes back
                // either as a JSON string or as an exception.
                new SocketManager(context).sendCmdData(
                        cmdData, 3,
                        getString(R.string.getting_current_trend),
                        false, new OnSocketResponseListener() {
                            @Override
                            public void onSocketResponse(int requestCode, String resultJson, Exception e) {
                                if (e == null) {
                                    try {
                                        JSONObject reply = JSON.parseObject(resultJson);
                                        // A missing "result" unboxes a null and throws, and a
                                        // missing "data" makes the copies below throw; both cases
                                        // end in the data_exception toast.
                                        int code = reply.getInteger("result");
                                        byte[] contents = reply.getBytes("data");
                                        if (code == ResultCode.SocketCode.SUCCESS) {
                                            List<Float> listDayTemp;
                                            List<Float> listMinuteTemp;
                                            // first 96 bytes: one day, next 120 bytes: ten minutes (integer part, hundredths)
                                            byte[] one_day_contents = Arrays.copyOf(contents, 96);
                                            // A reply shorter than 216 bytes is zero-filled at the
                                            // end by copyOf and copyOfRange, but one shorter than
                                            // 96 bytes makes copyOfRange throw.
                                            byte[] ten_minute_contents = Arrays.copyOfRange(contents, 96, 216);
                                            listDayTemp = new ArrayList<>();
                                            // Each value takes two bytes, a whole part and
                                            // hundredths: bytes 3 and 25 give 3 + 25 × 0.01 =
                                            // 3.25.
                                            for (int i = 0; i < 48; i++) {
                                                listDayTemp.add((float) (
                                                        Float.valueOf(one_day_contents[i * 2])
                                                                + Float.valueOf(one_day_contents[i * 2 + 1]) * 0.01));
                                            }
                                            listMinuteTemp = new ArrayList<>();
                                            // Same decoding for the 60 minute values, taken from
                                            // the 120 bytes after the day block.
                                            for (int i = 0; i < 60; i++) {
                                                listMinuteTemp.add((float) (
                                                        Float.valueOf(ten_minute_contents[i * 2]) +
                                                                Float.valueOf(ten_minute_contents[i * 2 + 1]) * 0.01));
                                            }
                                            // Clearing drops the old data before initLineChart
                                            // sets the new series.
                                            lineMinuteChart.clear();
                                            lineDayChart.clear();
                                            initLineChart(lineMinuteChart, listMinuteTemp, getString(R.string.ten_minute_load_curve));
                                            initLineChart(lineDayChart, listDayTemp, getString(R.string.one_day_load_curve));
                                        } else if (code == ResultCode.SocketCode.DEVICE_NOT_CONNECTED) {
                                            showShortToast(R.string.device_not_connected);
                                        } else {
                                            showShortToast(R.string.execution_failed);
                                        }
                                    } catch (Exception ex) {
                                        // Any decoding or drawing failure in this block ends here,
                                        // including an empty list reaching Collections.max.
                                        showShortToast(R.string.data_exception);
                                    }
                                } else {
                                    // An IOException is shown as a timeout; any other exception is
                                    // shown as a failed execution.
                                    if (e instanceof IOException) {
                                        showShortToast(R.string.execution_timeout);
                                    } else {
                                        showShortToast(R.string.execution_failed);
                                    }
                                }
                            }
                        });
            }
        });
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
