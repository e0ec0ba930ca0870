/*
 * Reads the account and password when the button is tapped and passes them to LoginBusiness.login.
 * Both callbacks switch to the UI thread with runOnUiThread before touching views. On success the
 * main screen starts as the root of a new task, and this screen finishes.
 */
package com.aliyun.iot.ilop.demo.page.login3rd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.demo.page.ilopmain.MainActivity;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.aliyun.iot.ilop.demo.utils.ToastUtils;
import com.tengen.master.R;

/**
 * Sign-in screen: account (phone or email) and password. A refused sign-in shows the service's
 * message; a signed-in user gets the main screen, which replaces every screen before it.
 */
public class OALoginActivity extends Activity {
    private EditText login_account;
    private EditText login_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_login);
        FloatWindowHelper.setStatusBarUpper(this, R.color.main_color);
        login_account = (EditText) findViewById(R.id.login_account);
        login_password = (EditText) findViewById(R.id.login_password);
        Button login_btn = (Button) findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the account is trimmed; the password is sent exactly as typed.
                String account = login_account.getText().toString().trim();
                String password = login_password.getText().toString();
                // Empty fields are not checked here; they go to LoginBusiness as they are.
                LoginBusiness.login(account, password, new ILoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(OALoginActivity.this, MainActivity.class);
                                // CLEAR_TASK takes effect only together with NEW_TASK. Together
                                // they drop every screen in the task, so Back from the main screen
                                // does not return here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onLoginFailed(int code, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The failure code is ignored; only the message is shown.
                                ToastUtils.Show(OALoginActivity.this, message);
                            }
                        });
                    }
                });
            }
        });
    }
}
