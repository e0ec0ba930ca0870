/*
 * A ScrollView whose single vertical column holds one fixed-height text row per item, plus offset
 * blank rows at each end. Scrolling to selection × row height therefore puts that item in the
 * middle of a view sized to 2 × offset + 1 rows. A touch scroll updates selection from the scroll
 * position and calls onSelectionChanged. Changes made in code through setSeletion, setItems or
 * setOffset set scrollPending instead, which suppresses that callback and repeats the scroll after
 * the next layout. fill rebuilds the rows and paintRows recolours them whenever the items or the
 * selection change.
 */
package com.aliyun.iot.ilop.demo.utils.settingPopupTimeUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling wheel of text items: offset rows above and below the selected (coloured) item in the
 * middle; a drag settles on the nearest item.
 */
public class WheelView extends ScrollView {
    private final LinearLayout column;
    /**
     * 40 dp in pixels, for example 80 at xhdpi density 2.
     */
    private final int itemHeight;
    private List<String> items = new ArrayList<>();
    private int offset = 1;
    private int selection;
    private boolean scrollPending;
    /**
     * Run only on changes caused by scrolling, never by setSeletion.
     */
    Runnable onSelectionChanged;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setOffset(int offset) {
        this.offset = offset;
        fill();
    }

    public void setItems(List<String> items) {
        this.items = new ArrayList<>(items);
        // Keeps the old index if it still fits; an empty list leaves it at 0, and getSeletedItem
        // then returns null.
        selection = Math.max(0, Math.min(selection, this.items.size() - 1));
        fill();
    }

    public void setSeletion(int position) {
        selection = Math.max(0, Math.min(position, items.size() - 1));
        scrollPending = true;
        scrollTo(0, selection * itemHeight);
        paintRows();
    }

    public String getSeletedItem() {
        return items.isEmpty() ? null : items.get(selection);
    }

    private void fill() {
        column.removeAllViews();
        // Row i + offset shows item i; the offset rows before index 0 and after the last item are
        // blank padding.
        for (int i = -offset; i < items.size() + offset; i++) {
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            row.setTextSize(18);
            row.setSingleLine(true);
            row.setText(i >= 0 && i < items.size() ? items.get(i) : "");
            column.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        scrollPending = true;
        paintRows();
    }

    private void paintRows() {
        for (int i = 0; i < column.getChildCount(); i++) {
            ((TextView) column.getChildAt(i)).setTextColor(i - offset == selection ? 0xFF0288CE : 0xFFBBBBBB);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to 2 × offset + 1 rows whatever the parent offers: offset 2 with 80
        // px rows gives 400 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((2 * offset + 1) * itemHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPending) {
            scrollPending = false;
            // A scrollTo made before the column had its size can be cut short, so the pending
            // scroll is repeated once the content is laid out.
            scrollTo(0, selection * itemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Nearest row: with 80 px rows a scroll of 130 px gives 1.625, which rounds to index 2 and
        // is then clamped to the last item.
        int index = Math.max(0, Math.min(Math.round(t / (float) itemHeight), items.size() - 1));
        if (index != selection && !scrollPending) {
            selection = index;
            paintRows();
            if (onSelectionChanged != null) {
                onSelectionChanged.run();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // On release the view glides to the exact row of the current selection.
            smoothScrollTo(0, selection * itemHeight);
        }
        return handled;
    }

    @Override
    public void fling(int velocityY) {
        // no free spin: a quick drag also settles on the nearest item
        smoothScrollTo(0, selection * itemHeight);
    }
}
