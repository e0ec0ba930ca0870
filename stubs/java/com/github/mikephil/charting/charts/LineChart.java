/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves. */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Draws each line through its points (x = label index) with circles, the x labels, the labels of
 * the enabled y axes, grid lines, the legend and the description.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private LineData data;
    private String description = "";
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private float phaseY = 1f;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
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

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** The values grow from the bottom to their height over the given time. */
    public void animateY(int millis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(millis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch enabled, events only reach View's own handling, so there is no drag, pinch
        // zoom or value highlighting, which MPAndroidChart's LineChart gives by default.
        return touchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            // With no data nothing at all is drawn, while MPAndroidChart draws its no-data text in
            // the middle of the chart.
            return;
        }
        List<String> xVals = data.getXVals();
        int count = xVals.size();
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        if (axisLeft.getAxisMinValue() != null) {
            min = axisLeft.getAxisMinValue();
        } else if (min > max) {
            min = 0;
        }
        max = Math.max(max, min + 1e-6f);
        max += (max - min) * axisLeft.getSpaceTop() / 100f;
        int n = axisLeft.getLabelCount();
        String[] yLabels = new String[n];
        DecimalFormat format = new DecimalFormat("0.##");
        paint.setTextSize(10 * dp);
        float labelWidth = 0, th = paint.getTextSize(), gap = 4 * dp;
        for (int i = 0; i < n; i++) {
            yLabels[i] = format.format(min + i * (max - min) / (n - 1));
            labelWidth = Math.max(labelWidth, paint.measureText(yLabels[i]));
        }
        boolean xTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float xSpace = xAxis.isEnabled() ? th + gap : 0;
        float left = getPaddingLeft() + gap + (axisLeft.isEnabled() ? labelWidth : 0);
        float right = getWidth() - getPaddingRight() - gap - (axisRight.isEnabled() ? labelWidth : gap);
        float top = getPaddingTop() + th / 2 + (xTop ? xSpace : 0);
        float bottom = getHeight() - getPaddingBottom() - th / 2 - (xTop ? 0 : xSpace) - (legend.isEnabled() ? th + gap : 0);
        float stepX = (right - left) / Math.max(1, count - 1);
        paint.setStrokeWidth(1);
        if (drawGridBackground) {
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        for (int i = 0; i < n; i++) {
            float y = bottom - i * (bottom - top) / (n - 1);
            paint.setColor(0xFFDDDDDD);
            if (axisLeft.isDrawGridLinesEnabled()) {
                canvas.drawLine(left, y, right, y, paint);
            }
            drawText(canvas, axisLeft, yLabels[i], left - gap, y + th / 3, Paint.Align.RIGHT);
            drawText(canvas, axisRight, yLabels[i], right + gap, y + th / 3, Paint.Align.LEFT);
        }
        for (int i = 0; i < xVals.size(); i += xAxis.getLabelsToSkip() + 1) {
            float x = left + i * stepX;
            paint.setColor(0xFFDDDDDD);
            if (xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, top, x, bottom, paint);
            }
            drawText(canvas, xAxis, xVals.get(i), x, xTop ? top - gap : bottom + gap + th, Paint.Align.CENTER);
        }
        paint.setColor(0xFF888888);
        canvas.drawLine(left, bottom, right, bottom, paint);
        float legendX = left, base = getHeight() - getPaddingBottom() - gap;
        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            List<Entry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                float x = left + entries.get(i).getXIndex() * stepX;
                float y = bottom - (entries.get(i).getVal() * phaseY - min) / (max - min) * (bottom - top);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * dp);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            float r = set.getCircleRadius() * dp;
            for (Entry e : entries) {
                float x = left + e.getXIndex() * stepX;
                float y = bottom - (e.getVal() * phaseY - min) / (max - min) * (bottom - top);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, r, paint);
                paint.setColor(set.getCircleColorHole());
                canvas.drawCircle(x, y, r / 2, paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getColor());
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(format.format(e.getVal()), x, y - r - gap, paint);
                }
            }
            if (legend.isEnabled()) {
                paint.setColor(set.getColor());
                canvas.drawRect(legendX, base - th * 0.8f, legendX + th * 0.8f, base, paint);
                paint.setColor(0xFF333333);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(String.valueOf(set.getLabel()), legendX + th, base, paint);
                legendX += th + paint.measureText(String.valueOf(set.getLabel())) + 3 * gap;
            }
        }
        paint.setColor(0xFF333333);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, right, base, paint);
    }

    private void drawText(Canvas canvas, AxisBase axis, String text, float x, float y, Paint.Align align) {
        if (axis.isEnabled()) {
            paint.setColor(axis.getTextColor());
            paint.setTextAlign(align);
            canvas.drawText(text, x, y, paint);
        }
    }
}
