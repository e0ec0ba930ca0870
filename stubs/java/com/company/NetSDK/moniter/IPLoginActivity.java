// Stand-in for the camera SDK's IP login screen: address, port, user and password (views built in
// code, tagged "address", "port", "user", "password", "login", "result"), logged in through the
// stand-in NetSDKLib; the result line names the camera or says why the login failed.
package com.company.NetSDK.moniter;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.NetSDK.moniter.common.NetSDKLib;

public class IPLoginActivity extends Activity {
    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("IP登录");
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        final EditText address = field("address", "IP地址", "", InputType.TYPE_CLASS_TEXT);
        final EditText port = field("port", "端口", "37777", InputType.TYPE_CLASS_NUMBER);
        final EditText user = field("user", "用户名", "admin", InputType.TYPE_CLASS_TEXT);
        final EditText password = field("password", "密码", "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button login = new Button(this);
        login.setTag("login");
        login.setText("登录");
        root.addView(login);
        final TextView result = new TextView(this);
        result.setTag("result");
        root.addView(result);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    NetSDKLib.Camera camera = NetSDKLib.getInstance().login(text(address), text(port), text(user), text(password));
                    result.setText("登录成功：" + camera.name + "（" + camera.serial + "，" + camera.channels + " 通道）");
                } catch (NetSDKLib.LoginException e) {
                    result.setText("登录失败：" + e.getMessage());
                }
            }
        });
        setContentView(root);
    }

    private EditText field(String tag, String hint, String value, int inputType) {
        EditText edit = new EditText(this);
        edit.setTag(tag);
        edit.setHint(hint);
        edit.setText(value);
        edit.setInputType(inputType);
        root.addView(edit);
        return edit;
    }

    private static String text(EditText edit) {
        return edit.getText().toString().trim();
    }
}
