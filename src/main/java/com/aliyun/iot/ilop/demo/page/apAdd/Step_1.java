/*
 * First screen of a three-step access-point pairing flow. The user opens the system Wi-Fi picker
 * to join the gateway's own hotspot. Next moves on to Step_2 only after WifiUtil.isConnectedWifi
 * accepts the current connection against the fixed name passed to it. The activity also stores
 * itself in a static field so that Step_3 can close it once binding succeeds.
 */
package com.aliyun.iot.ilop.demo.page.apAdd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.aliyun.iot.ilop.demo.utils.WifiUtil;
import com.tengen.master.R;

@SuppressLint("Registered")
public class Step_1 extends Activity {
    /**
     * Set in onCreate and read by Step_3 after a successful bind to finish this screen as well; it
     * is null until this activity has been created once.
     */
    public static Step_1 instance = null;
    WifiUtil mWifiUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setwifi_ap_1);
        instance = this;
        initView();
    }

    private void initView() {
        mWifiUtil = new WifiUtil(this);
        Button next = (Button) findViewById(R.id.setWifi_ap_1_btn_next);
        Button setWifi = (Button) findViewById(R.id.setWifi_ap_1_btn_set);
        ImageView top_finish_all = (ImageView) findViewById(R.id.top_finish_all);
        ImageView top_back = (ImageView) findViewById(R.id.top_back);
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The back arrow and the close-all icon both only finish this activity; there are no later
        // steps open yet to clear.
        top_finish_all .setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Launches the system network picker by its action string; nothing is read back
                // from it, so the connection is checked only when Next is pressed.
                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                startActivity(intent);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step_2 talks to the gateway over its hotspot, so it is reached only while that
                // connection is accepted; otherwise a short toast asks the user to connect to the
                // gateway's network.
                if (mWifiUtil.isConnectedWifi(Step_1.this,"tengen")) {
                    Intent intent = new Intent(getBaseContext(), Step_2.class);
                    startActivity(intent);
                } else
                    Toast.makeText(Step_1.this, "请检查是否正确连接到\"tengen-XXX\"", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
