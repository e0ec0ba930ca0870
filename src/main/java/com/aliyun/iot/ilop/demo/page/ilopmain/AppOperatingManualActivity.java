/*
 * Shows a six-page swipeable user guide with a row of indicator dots and a "more" link that opens
 * a detail dialog. Each page is built from four parallel arrays indexed by page position: titles
 * and images defined in code, and content and extra text read from resources. initView builds the
 * pages, then one dot per page. A page-change listener moves the highlight between dots, and the
 * "more" link reads the current page to pick the dialog's title and text.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.ilop.demo.page.adapter.ManualPagerAdapter;
import com.aliyun.iot.ilop.demo.utils.DensityUtil;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.aliyun.iot.ilop.demo.view.PromptDialog;
import com.tengen.master.R;

import java.util.ArrayList;
import java.util.List;

public class AppOperatingManualActivity extends Activity {
    private TextView moreView;
    private ViewPager viewPager;
    private ImageButton top_back;
    private ManualPagerAdapter adapter;
    private LinearLayout pointLayout;
    private Button mPreSelectedBtn;

    /**
     * Its length sets both the page count and the dot count. contentArray, moreArray and
     * imageArray are read at the same indexes, so each needs at least six entries, or building
     * pages or opening the dialog throws ArrayIndexOutOfBoundsException.
     */
    private String[] titleArray = {"添加设备", "选择配网方式", "一键控制", "电量显示", "漏保自检", "定时控制"};
    private String[] contentArray;
    private String[] moreArray;
    private int[] imageArray = {R.drawable.manual_add_device, R.drawable.manual_add_device, R.drawable.manual_click, R.drawable.manual_battery, R.drawable.manual_check, R.drawable.manual_timer};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_operating_manual);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FloatWindowHelper.setStatusBarUpper(AppOperatingManualActivity.this, R.color.main_color);
        }
        // Loaded before initView because initView reads contentArray while it builds the pages.
        contentArray = getResources().getStringArray(R.array.user_manual_content);
        moreArray = getResources().getStringArray(R.array.user_manual_more);
        initView();
    }

    private void initView() {
        top_back = (ImageButton) findViewById(R.id.manual_back);
        top_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.manual_pager);
        moreView = (TextView) findViewById(R.id.manual_more);
        pointLayout = (LinearLayout) findViewById(R.id.manual_point_ll);
        LayoutInflater inflater = getLayoutInflater();

        List<View> viewList = new ArrayList<View>();
        for (int i = 0; i < titleArray.length; i++) {
            View view = inflater.inflate(R.layout.page_manual, null);
            ((TextView) view.findViewById(R.id.manual_page_title)).setText(titleArray[i]);
            ((ImageView) view.findViewById(R.id.manual_page_image)).setImageResource(imageArray[i]);
            ((TextView) view.findViewById(R.id.manual_page_content)).setText(contentArray[i]);
            viewList.add(view);
        }
        adapter = new ManualPagerAdapter(this, viewList);
        viewPager.setAdapter(adapter);

        for (int i = 0; i < titleArray.length; i++) {
            Button bt = new Button(this);
            // The dot size is converted from 8dp to pixels, but setMarginStart(10) is in raw
            // pixels, so the spacing does not scale with screen density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8));
            params.setMarginStart(10);
            bt.setLayoutParams(params);
            bt.setBackgroundResource(R.drawable.icon_dot_normal);
            pointLayout.addView(bt);
        }

        // ViewPager starts on item 0 and does not call onPageSelected for that first page, so the
        // first dot is highlighted by hand here.
        mPreSelectedBtn = (Button) pointLayout.getChildAt(0);
        mPreSelectedBtn.setBackgroundResource(R.drawable.icon_dot_select);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                if (mPreSelectedBtn != null) {
                    mPreSelectedBtn.setBackgroundResource(R.drawable.icon_dot_normal);
                }
                Button currentBtn = (Button) pointLayout.getChildAt(i);
                currentBtn.setBackgroundResource(R.drawable.icon_dot_select);
                mPreSelectedBtn = currentBtn;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same index selects the title and the extra text, so the dialog always
                // matches the visible page.
                int currentPage = viewPager.getCurrentItem();
                PromptDialog dialog = new PromptDialog(AppOperatingManualActivity.this, R.style.dialog, -1, titleArray[currentPage], moreArray[currentPage], new PromptDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });
    }
}
