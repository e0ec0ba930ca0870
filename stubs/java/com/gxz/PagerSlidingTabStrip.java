/* Stand-in for the com.gxz PagerSlidingTabStrip library, which no registry serves. */
package com.gxz;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab titles from the pager's adapter; a tap selects the page. An indicator follows the pager
 * under the current title, over an underline, with dividers between titles. Heights and paddings
 * in dp, text size in sp. Fade moves a title's colour towards the selected colour as its page
 * comes in; zoomMax enlarges the selected title by that fraction.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private static final ArgbEvaluator COLORS = new ArgbEvaluator();
    private final LinearLayout tabs;
    private final Paint paint = new Paint();
    private final float density;
    private ViewPager pager;
    private int position, scrollState;
    private float offset;
    private boolean shouldExpand, fadeEnabled;
    private int dividerColor = 0x1A000000, underlineColor = 0x1A000000, indicatorColor = 0xFF666666;
    private int textColor = 0xFF666666, selectedTextColor = 0xFF333333;
    private int underlineHeight = 1, indicatorHeight = 3, textSize = 14, tabPadding = 12;
    private float zoomMax;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        // The library reads its colours and sizes from the XML attributes in attrs; this stub only
        // passes attrs to the scroll view, so the strip starts from the field defaults above.
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int p, float o, int px) {
                position = p;
                offset = o;
                updateTabs();
                View tab = tabs.getChildAt(p);
                if (tab != null) {
                    scrollTo(tab.getLeft() + (int) (o * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
                }
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }

            @Override
            public void onPageSelected(int p) {
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    onPageScrolled(p, 0, 0);
                }
            }
        });
        tabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    position = page;
                    offset = 0;
                    updateTabs();
                    pager.setCurrentItem(page);
                }
            });
            tabs.addView(tab);
        }
        position = pager.getCurrentItem();
        offset = 0;
        layoutTabs();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        layoutTabs();
    }

    public void setTabPaddingLeftRight(int dp) {
        tabPadding = dp;
        layoutTabs();
    }

    public void setTextSize(int sp) {
        textSize = sp;
        layoutTabs();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int dp) {
        underlineHeight = dp;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int dp) {
        indicatorHeight = dp;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabs();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabs();
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
        updateTabs();
    }

    public void setZoomMax(float zoomMax) {
        this.zoomMax = zoomMax;
        updateTabs();
    }

    private void layoutTabs() {
        int pad = (int) (tabPadding * density);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setPadding(pad, 0, pad, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        updateTabs();
    }

    /** Colour and size of each title: weight 1 for the page in view, shared while scrolling. */
    private void updateTabs() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            float weight = i == position ? 1 - offset : i == position + 1 ? offset : 0;
            tab.setTextColor(fadeEnabled ? (Integer) COLORS.evaluate(weight, textColor, selectedTextColor)
                    : weight > 0.5f ? selectedTextColor : textColor);
            tab.setScaleX(1 + zoomMax * weight);
            tab.setScaleY(1 + zoomMax * weight);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabs.getChildCount();
        if (count == 0) {
            return;
        }
        int h = getHeight();
        View tab = tabs.getChildAt(Math.min(position, count - 1));
        float left = tab.getLeft(), right = tab.getRight();
        if (offset > 0 && position < count - 1) {
            View next = tabs.getChildAt(position + 1);
            left += offset * (next.getLeft() - left);
            right += offset * (next.getRight() - right);
        }
        paint.setColor(underlineColor);
        canvas.drawRect(0, h - underlineHeight * density, tabs.getWidth(), h, paint);
        paint.setColor(indicatorColor);
        canvas.drawRect(left, h - indicatorHeight * density, right, h, paint);
        paint.setColor(dividerColor);
        float inset = 12 * density;
        for (int i = 0; i < count - 1; i++) {
            float x = tabs.getChildAt(i).getRight();
            canvas.drawRect(x, inset, x + Math.max(1, density), h - inset, paint);
        }
    }
}
