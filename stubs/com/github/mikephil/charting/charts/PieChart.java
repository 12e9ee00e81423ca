// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), written for this project:
// the library is not served by the registry, so only the members the app calls are provided.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A pie chart view: each slice's angle is proportional to its value, drawn clockwise from the
 * top in the data set's colours, with a white hole (half the radius) holding the centre text.
 * Every slice shows its label and formatted value. A tap on a slice selects it (it grows by the
 * selection shift) and tells the listener; a tap on the selected slice or off the ring clears it.
 */
public class PieChart extends View {
    private PieData data;
    private CharSequence centerText = "";
    private String noDataText = "No chart data available.";
    private OnChartValueSelectedListener selectionListener;
    /**
     * The legend and description are only held here and onDraw never draws them, unlike
     * MPAndroidChart, which draws both and has both enabled by default.
     */
    private final Legend legend = new Legend();
    private final Description description = new Description();
    /** Index of the selected slice, -1 for none. */
    private int highlighted = -1;
    /** Share of each slice's angle drawn so far; animateXY runs it from 0 to 1. */
    private float phase = 1f;
    private boolean drawEntryLabels = true;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint centerTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        holePaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** Whether each slice's label is drawn under its value. */
    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
    }

    public PieData getData() {
        return data;
    }

    /** Selects the slices named (a pie uses the first one only); null clears the selection. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null || highs.length == 0 ? -1 : (int) highs[0].getX();
        invalidate();
    }

    /** Selects one slice (null clears), telling the listener when asked, as a tap on it does. */
    public void highlightValue(Highlight high, boolean callListener) {
        highlightValues(high == null ? null : new Highlight[]{high});
        if (callListener && selectionListener != null) {
            if (high == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(dataSet().getEntryForIndex((int) high.getX()), high);
            }
        }
    }

    /** Grows the slices from nothing to their full angles over the longer of the two times. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        // A single linear phase runs for the longer duration here, whereas MPAndroidChart animates
        // separate X and Y phases, each over its own time.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationMillisX, durationMillisY));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private PieDataSet dataSet() {
        return data == null || data.getDataSets().isEmpty() ? null : data.getDataSet();
    }

    private float total(PieDataSet set) {
        float sum = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            sum += Math.abs(set.getEntryForIndex(i).getValue());
        }
        return sum;
    }

    private float radius(PieDataSet set) {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - dp(set.getSelectionShift());
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = dataSet();
        float cx = centerX();
        float cy = centerY();
        if (set == null || set.getEntryCount() == 0) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12f));
            canvas.drawText(noDataText, cx, cy, textPaint);
            return;
        }
        float sum = total(set);
        float radius = radius(set);
        if (sum <= 0f || radius <= 0f) {
            return;
        }
        float gap = (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
        float angle = 270f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / sum * 360f * phase;
            float r = i == highlighted ? radius + dp(set.getSelectionShift()) : radius;
            oval.set(cx - r, cy - r, cx + r, cy + r);
            slicePaint.setColor(set.getColor(i));
            if (sweep > gap) {
                canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, slicePaint);
            }
            angle += sweep;
        }
        // Only the white hole is drawn here, while MPAndroidChart by default also draws a
        // translucent circle slightly wider than the hole.
        canvas.drawCircle(cx, cy, radius / 2f, holePaint);
        drawSliceTexts(canvas, set, sum, radius, cx, cy);
        drawCenterText(canvas, radius, cx, cy);
    }

    /** Value on top, label below it, halfway across the ring of each slice. */
    private void drawSliceTexts(Canvas canvas, PieDataSet set, float sum, float radius, float cx, float cy) {
        ValueFormatter formatter = set.getValueFormatter();
        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setColor(set.getValueTextColor());
        float lineHeight = textPaint.getFontSpacing();
        float angle = 270f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.abs(entry.getValue()) / sum * 360f * phase;
            if (sweep > 0f) {
                double middle = Math.toRadians(angle + sweep / 2f);
                float x = cx + (float) Math.cos(middle) * radius * 0.75f;
                float y = cy + (float) Math.sin(middle) * radius * 0.75f;
                String value = formatter != null ? formatter.getPieLabel(entry.getValue(), entry)
                        : String.valueOf(entry.getValue());
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(value, x, y, textPaint);
                }
                if (drawEntryLabels && entry.getLabel() != null) {
                    // Labels use the value text size and colour in this stub, whereas
                    // MPAndroidChart draws entry labels with their own paint, white by default.
                    canvas.drawText(entry.getLabel(), x, y + lineHeight, textPaint);
                }
            }
            angle += sweep;
        }
    }

    private void drawCenterText(Canvas canvas, float radius, float cx, float cy) {
        if (centerText.length() == 0) {
            return;
        }
        centerTextPaint.setTextSize(dp(12f));
        centerTextPaint.setColor(Color.BLACK);
        int width = Math.max(1, (int) radius);
        StaticLayout layout = new StaticLayout(centerText, centerTextPaint, width,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.save();
        // The hole's diameter equals the radius, which is the width the lines are laid out in.
        canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drags are not handled, so the pie never rotates by touch here; MPAndroidChart rotates it
        // on drag by default.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            selectAt(event.getX(), event.getY());
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void selectAt(float x, float y) {
        PieDataSet set = dataSet();
        int index = set == null ? -1 : sliceAt(set, x, y);
        if (index < 0 || index == highlighted) {
            highlightValue(null, true);
            return;
        }
        highlightValue(new Highlight(index, set.getEntryForIndex(index).getValue(), 0), true);
    }

    /** Index of the slice under the point, or -1 when it is in the hole or outside the pie. */
    private int sliceAt(PieDataSet set, float x, float y) {
        float sum = total(set);
        float radius = radius(set);
        double distance = Math.hypot(x - centerX(), y - centerY());
        if (sum <= 0f || distance < radius / 2f || distance > radius + dp(set.getSelectionShift())) {
            return -1;
        }
        // Degrees clockwise from the top, where the first slice starts.
        double angle = (Math.toDegrees(Math.atan2(y - centerY(), x - centerX())) + 90d + 360d) % 360d;
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / sum * 360f;
            if (angle < start + sweep) {
                return i;
            }
            start += sweep;
        }
        return -1;
    }
}
