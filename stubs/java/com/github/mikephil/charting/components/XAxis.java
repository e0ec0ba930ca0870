/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves. */
package com.github.mikephil.charting.components;

/** The label axis: where it sits, and how many labels to skip between two drawn ones. */
public class XAxis extends AxisBase {
    /**
     * Unlike the library, this enum has no BOTH_SIDED, TOP_INSIDE or BOTTOM_INSIDE.
     */
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private int labelsToSkip;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public void setLabelsToSkip(int count) {
        labelsToSkip = Math.max(0, count);
    }

    public int getLabelsToSkip() {
        return labelsToSkip;
    }
}
