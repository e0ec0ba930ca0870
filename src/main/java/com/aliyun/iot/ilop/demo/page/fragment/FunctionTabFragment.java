/*
 * Hosts four child fragments (monitor, one-key, timer control and the self-check page) in a
 * ViewPager with a PagerSlidingTabStrip, and changes a header icon to match the selected page. The
 * title list and the fragment list are built in the same order and handed to the adapter together.
 * The onPageSelected switch relies on that same order. When this fragment is hidden, it stops
 * OneKeyClickFragment's timer through that class's static instance.
 */
package com.aliyun.iot.ilop.demo.page.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aliyun.iot.ilop.demo.page.adapter.MyFunctionPaperAdapter;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.gxz.PagerSlidingTabStrip;
import com.tengen.master.R;

import java.util.ArrayList;

public class FunctionTabFragment extends Fragment {

    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private ImageView image_function_type;
    /**
     * Appended to in onCreateView and never cleared.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.function_tab_activity, null);
        if (Build.VERSION.SDK_INT >= 21) {
            FloatWindowHelper.setStatusBarUpper(getActivity(), R.color.main_color);
        }
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        image_function_type = (ImageView) rootView.findViewById(R.id.image_function_type);

        // Kept in the same order as the fragments added below, since both lists go to the adapter
        // together.
        ArrayList<String> tabs_title = new ArrayList<>();
        tabs_title.add("\u89c6\u9891\u76d1\u63a7");
        tabs_title.add("\u4e00\u952e\u5f00\u5173");
        tabs_title.add("\u5b9a\u65f6\u63a7\u5236");
        tabs_title.add("\u6f0f\u4fdd\u81ea\u68c0");


        Bundle monitorArgs = new Bundle();
        monitorArgs.putString("title", "MonitorFragment");
        fragments.add(MonitorFragment.getInstance(monitorArgs));

        Bundle oneKeyArgs = new Bundle();
        oneKeyArgs.putString("title", "OneKeyClickFragment");
        fragments.add(OneKeyClickFragment.getInstance(oneKeyArgs));

        Bundle timerArgs = new Bundle();
        timerArgs.putString("title", "TimerControllerFragment");
        fragments.add(TimerControllerFragment.getInstance(timerArgs));

        Bundle checkSelfArgs = new Bundle();
        checkSelfArgs.putString("title", "CheckSelfFragment");
        fragments.add(CheckSelfFragment.getInstance(checkSelfArgs));

        // The child fragment manager is used because the pages are nested inside this fragment.
        pager.setAdapter(new MyFunctionPaperAdapter(getChildFragmentManager(), tabs_title, fragments));
        tabs.setViewPager(pager);

        // Positions 0 to 3 follow the add order above; any other position leaves the icon
        // unchanged.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        image_function_type.setImageResource(R.drawable.icon_monitoring);
                        break;
                    case 1:
                        image_function_type.setImageResource(R.drawable.icon_click);
                        break;
                    case 2:
                        image_function_type.setImageResource(R.drawable.icon_timer);
                        break;
                    case 3:
                        image_function_type.setImageResource(R.drawable.icon_check);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The pager starts on index 1, the one-key page, rather than the first page.
        pager.setCurrentItem(1);

        setTabsValue();
        return rootView;
    }

    /**
     * When the fragment is shown, the status bar colour is reapplied. When it is hidden,
     * OneKeyClickFragment's timer is stopped through its static instance field, which must already
     * be set at that point.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("FunctionTabFragment", "===========onHiddenChanged=====================" + hidden);
        if (!hidden) {
            if (Build.VERSION.SDK_INT >= 21) {
                FloatWindowHelper.setStatusBarUpper(getActivity(), R.color.main_color);
            }
        } else {
            OneKeyClickFragment.instance.stopTimer();
        }
    }

    /**
     * Stretches the tabs to fill the width, uses main_color for the divider, indicator and
     * selected text and grey for unselected text, and enables fading with a 0.3 zoom.
     */
    private void setTabsValue() {
        tabs.setShouldExpand(true);
        tabs.setDividerColor(getResources().getColor(R.color.main_color));
        tabs.setUnderlineHeight(1);
        tabs.setUnderlineColor(getResources().getColor(R.color.color_1A000000));
        tabs.setIndicatorHeight(3);
        tabs.setIndicatorColor(getResources().getColor(R.color.main_color));
        tabs.setTextSize(16);
        tabs.setSelectedTextColor(getResources().getColor(R.color.main_color));
        tabs.setTextColor(getResources().getColor(R.color.color_999999));
        tabs.setFadeEnabled(true);
        tabs.setZoomMax(0.3f);
        tabs.setTabPaddingLeftRight(20);
    }
}
