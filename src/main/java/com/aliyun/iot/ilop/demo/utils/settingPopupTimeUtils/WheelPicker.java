/*
 * Base for the pickers. The constructor builds a vertical layout that holds a divider and a
 * horizontal row. Subclasses add their wheels with addWheel and numbers, and show wraps the layout
 * in a bottom-aligned AlertDialog. Only the positive button calls onConfirm, where a subclass
 * reads its wheels; the negative button just closes the dialog.
 */
package com.aliyun.iot.ilop.demo.utils.settingPopupTimeUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** Bottom dialog: a line above a row of wheels, then 取消 and 确定; 确定 reports the wheels. */
abstract class WheelPicker {
    private final Activity activity;
    private final LinearLayout root;
    private final LinearLayout wheels;
    private final View topLine;

    WheelPicker(Activity activity) {
        this.activity = activity;
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        topLine = new View(activity);
        topLine.setBackgroundColor(0xFFDDDDDD);
        wheels = new LinearLayout(activity);
        // The divider is 2 pixels tall and spans the full width.
        root.addView(topLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        root.addView(wheels);
    }

    public void setTopLineVisible(boolean visible) {
        topLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(root).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm();
                    }
                }).create();
        // The window exists once create() has run, so the gravity is set before show.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    abstract void onConfirm();

    WheelView addWheel(List<String> items) {
        WheelView wheel = new WheelView(activity, null);
        // Offset 2 gives five visible rows, with the selected one in the middle.
        wheel.setOffset(2);
        wheel.setItems(items);
        // Width 0 with weight 1 makes all wheels share the row equally.
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** from..to as two-digit texts: 00, 01, ... */
    static List<String> numbers(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // Only values below 10 get a leading zero: numbers(8, 11) gives 08, 09, 10, 11, and a
            // from greater than to gives an empty list.
            list.add(i < 10 ? "0" + i : String.valueOf(i));
        }
        return list;
    }
}
