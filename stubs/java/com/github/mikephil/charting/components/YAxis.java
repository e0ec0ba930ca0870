/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves. */
package com.github.mikephil.charting.components;

/**
 * A value axis: its lowest value (else the data's lowest), headroom above the data's highest
 * value in percent of the range, and the number of evenly spaced labels.
 */
public class YAxis extends AxisBase {
    private float spaceTop = 10f;
    private int labelCount = 6;
    private Float axisMinValue;

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    /** The labels always run evenly from the axis's lowest to its highest value (callers force). */
    public void setLabelCount(int count, boolean force) {
        // The force flag is ignored here; the library keeps it and also caps the count at 25.
        labelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    /** null when the data decide */
    public Float getAxisMinValue() {
        return axisMinValue;
    }
}
