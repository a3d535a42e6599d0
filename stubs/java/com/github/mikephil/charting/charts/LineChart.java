// Stand-in for com.github.mikephil.charting.charts.LineChart (its library is not served by any registry): only what this app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * A plain line chart: keeps its data and draws the x axis and the left axis with their labels,
 * the lines (as smooth curves), the description and a legend. A tap marks the nearest point.
 * There is no zooming or panning, and no right axis, point circles or value texts: the app turns
 * those off, so their setters store nothing.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private Description description = new Description();
    /**
     * This default text differs from MPAndroidChart, whose chart shows "No chart data available."
     * when it has no data.
     */
    private String noDataText = "No data";
    private LineData data;
    private float phaseX = 1f;
    private float phaseY = 1f;
    private int highlightIndex = -1;

    private final float density;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(12 * density);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        highlightIndex = -1;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Takes changed data into account; the chart reads its data at every draw. */
    public void notifyDataSetChanged() {
        // This stub redraws at once. In MPAndroidChart, notifyDataSetChanged only recomputes
        // ranges and offsets, and the caller still has to call invalidate() to see the change.
        invalidate();
    }

    /** This plain chart never scales. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Removes the data; the chart shows its no-data text. */
    public void clear() {
        data = null;
        highlightIndex = -1;
        invalidate();
    }

    /** Draws the lines from left to right over the given time. */
    public void animateX(int durationMillis, Easing.EasingOption easing) {
        animatePhase(durationMillis, easing, true);
    }

    /** Raises the lines from the bottom over the given time. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        animatePhase(durationMillis, easing, false);
    }

    private void animatePhase(int durationMillis, Easing.EasingOption easing, final boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing.getInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (x) {
                    phaseX = (Float) animation.getAnimatedValue();
                } else {
                    phaseY = (Float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || data.getDataSets().isEmpty()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Only the x distance to the first data set's points picks the marked point.
            // MPAndroidChart instead looks for the closest point across all data sets.
            List<Entry> entries = data.getDataSets().get(0).getEntries();
            float best = Float.MAX_VALUE;
            int index = -1;
            for (int i = 0; i < entries.size(); i++) {
                float distance = Math.abs(toPixelX(entries.get(i).getX()) - event.getX());
                if (distance < best) {
                    best = distance;
                    index = i;
                }
            }
            highlightIndex = index == highlightIndex ? -1 : index;
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText == null ? "" : noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float textHeight = textPaint.getTextSize();
        content.set(getPaddingLeft() + 8 * density, getPaddingTop() + textHeight,
                getWidth() - getPaddingRight() - 8 * density, getHeight() - getPaddingBottom() - 3 * textHeight);
        content.left += widestLabel(axisLeft) + 4 * density;
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        drawAxes(canvas);
        for (LineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set);
        }
        drawHighlight(canvas);
        drawDescriptionAndLegend(canvas);
    }

    private void drawAxes(Canvas canvas) {
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, axisPaint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (float value : labelValues(xAxis, xMin(), xMax())) {
            canvas.drawText(xAxis.getFormattedLabel(value), toPixelX(value), content.bottom + textPaint.getTextSize() * 1.2f, textPaint);
        }
        canvas.drawLine(content.left, content.top, content.left, content.bottom, axisPaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (float value : labelValues(axisLeft, yMin(), yMax())) {
            canvas.drawText(axisLeft.getFormattedLabel(value), content.left - 4 * density, toPixelY(value, 1f) + textPaint.getTextSize() / 3, textPaint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getEntries();
        int count = (int) Math.ceil(entries.size() * phaseX);
        if (count == 0) {
            return;
        }
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(set.getLineWidth() * density);
        linePaint.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        float prevX = 0;
        float prevY = 0;
        for (int i = 0; i < count; i++) {
            float px = toPixelX(entries.get(i).getX());
            float py = toPixelY(entries.get(i).getY(), phaseY);
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                float midX = prevX + (px - prevX) / 2;
                path.cubicTo(midX, prevY, midX, py, px, py);
            }
            prevX = px;
            prevY = py;
        }
        canvas.drawPath(path, linePaint);
    }

    private void drawHighlight(Canvas canvas) {
        if (highlightIndex < 0 || data.getDataSets().isEmpty()) {
            return;
        }
        LineDataSet set = data.getDataSets().get(0);
        if (highlightIndex >= set.getEntries().size()) {
            return;
        }
        Entry e = set.getEntries().get(highlightIndex);
        linePaint.setColor(set.getHighLightColor());
        linePaint.setStrokeWidth(density);
        float px = toPixelX(e.getX());
        float py = toPixelY(e.getY(), phaseY);
        canvas.drawLine(px, content.top, px, content.bottom, linePaint);
        canvas.drawLine(content.left, py, content.right, py, linePaint);
    }

    private void drawDescriptionAndLegend(Canvas canvas) {
        float baseline = getHeight() - getPaddingBottom() - textPaint.getTextSize() * 0.4f;
        if (description != null && description.getText() != null) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), content.right, baseline, textPaint);
        }
        float x = content.left;
        float box = textPaint.getTextSize() * 0.8f;
        textPaint.setTextAlign(Paint.Align.LEFT);
        linePaint.setStyle(Paint.Style.FILL);
        for (LineDataSet set : data.getDataSets()) {
            linePaint.setColor(set.getColor());
            canvas.drawRect(x, baseline - box, x + box, baseline, linePaint);
            x += box + 4 * density;
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, baseline, textPaint);
            x += textPaint.measureText(label) + 12 * density;
        }
    }

    private float widestLabel(YAxis axis) {
        float widest = 0;
        for (float value : labelValues(axis, yMin(), yMax())) {
            widest = Math.max(widest, textPaint.measureText(axis.getFormattedLabel(value)));
        }
        return widest;
    }

    /** Label positions: steps of range / count, rounded up to the granularity. */
    private static float[] labelValues(AxisBase axis, float min, float max) {
        int count = axis.getLabelCount();
        float range = max - min;
        if (range <= 0) {
            return new float[]{min};
        }
        float interval = range / count;
        float granularity = axis.getGranularity();
        if (granularity > 0) {
            interval = (float) Math.ceil(interval / granularity - 1e-4) * granularity;
        }
        float first = (float) Math.ceil(min / interval - 1e-4) * interval;
        int n = (int) Math.floor((max - first) / interval + 1e-4) + 1;
        float[] values = new float[Math.max(0, n)];
        for (int i = 0; i < values.length; i++) {
            values[i] = first + i * interval;
        }
        return values;
    }

    private float xMin() {
        float min = Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            min = Math.min(min, set.getXMin());
        }
        return xAxis.getAxisMinimum(min);
    }

    private float xMax() {
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            max = Math.max(max, set.getXMax());
        }
        return xAxis.getAxisMaximum(max);
    }

    private float yMin() {
        float min = Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            min = Math.min(min, set.getYMin());
        }
        return axisLeft.getAxisMinimum(min);
    }

    private float yMax() {
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            max = Math.max(max, set.getYMax());
        }
        // The y range here is the data's exact minimum and maximum. MPAndroidChart's YAxis by
        // default leaves 10% extra space above and below the data, so the lines here can touch the
        // content edges where the library's would not.
        max = axisLeft.getAxisMaximum(max);
        float min = yMin();
        return max > min ? max : min + 1;
    }

    private float toPixelX(float x) {
        float min = xMin();
        float range = xMax() - min;
        return range <= 0 ? content.centerX() : content.left + (x - min) / range * content.width();
    }

    private float toPixelY(float y, float phase) {
        float min = yMin();
        float range = yMax() - min;
        return content.bottom - (y - min) * phase / range * content.height();
    }
}
