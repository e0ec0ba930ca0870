/*
 * Shows a fixed layout under the app's status bar colour. Its back button only finishes the
 * activity.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.tengen.master.R;

public class ElectronicBoxDirectionActivity extends Activity {

    private ImageButton top_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_box_direction);
        FloatWindowHelper.setStatusBarUpper(this, R.color.main_color);
        initView();
    }

    private void initView() {
        top_back = (ImageButton)findViewById(R.id.top_back);
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is returned to the caller, so it sees the default cancelled result.
                finish();
            }
        });
    }
}
