/*
 * Shows an introduction screen for the direct-control mode and then hands off to the gateway
 * connection screen. onCreate registers the activity with AppManager, tints the status bar and
 * fills the views in initView. Only after that does it attach the start button's listener, because
 * nextSetup is null until initView has run. The start button finishes this screen before it
 * launches TestControllerConnectActivity, so going back from there does not return here.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.tengen.master.R;

/**
 * 直连控制模式介绍
 *
 */
public class TestControllerIntroduceActivity extends Activity {

    private TextView installText;
    private Button nextSetup;
    private ImageView install_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_controller_introduce);
        AppManager.getAppManager().addActivity(this);

        FloatWindowHelper.setStatusBarUpper(this, R.color.main_color);
        initView();
        nextSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(TestControllerIntroduceActivity.this, TestControllerConnectActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        // The layout's Wi-Fi settings button is not used on this screen, and GONE also removes the
        // space it would take.
        Button hidden = (Button) findViewById(R.id.test_controller_settingWifi);
        hidden.setVisibility(View.GONE);

        installText = (TextView) findViewById(R.id.install_text);
        nextSetup = (Button) findViewById(R.id.button4);
        install_image = (ImageView) findViewById(R.id.install_image);
        nextSetup.setText("开始");
        // The top close button only finishes this activity and does not start the next screen.
        ImageButton finish = (ImageButton) findViewById(R.id.top_finish_all);
        finish.setVisibility(View.VISIBLE);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        install_image.setBackgroundResource(R.drawable.gateway_icon);
        installText.setText("在此模式下，您可以直接控制设备，而不需要使用示例服务器。如果网关上的灯没有闪烁，请长按SC按钮10秒，再连接网关提供的无线网络。");
    }
}
