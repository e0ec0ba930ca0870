/*
 * Shows the signed-in user's display name and handles rename and sign-out. onCreate only sets the
 * layout and status bar colour; all views are bound in initView, which onResume calls every time.
 * initView calls getUserNick, which fills the shared account object and UserId, and the name row
 * passes both to EditTextAccountNameActivity. Sign-out goes through a confirmation dialog, then
 * LoginBusiness.logout. On success it clears Cache, opens OALoginActivity and finishes this
 * screen.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.EnvConfigure;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.ilop.demo.page.login3rd.OALoginActivity;
import com.aliyun.iot.ilop.demo.tgData.Account;
import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.aliyun.iot.ilop.demo.utils.CustomAlertDialog;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.tengen.master.R;

/**
 * Account screen: shows the signed-in user's display name (its row opens the rename screen) and
 * offers sign-out behind a confirmation dialog.
 */
public class AccountActivity extends Activity {

    private Context context;
    private TextView account_name;
    private Handler mHandler = new Handler();

    /**
     * Filled by getUserNick with the one contact field used as the display name, plus the app key,
     * then sent whole as the "Account" extra. It is created once and never reset, so a field set
     * on an earlier resume keeps its value.
     */
    private Account account = new Account();

    private RelativeLayout sign_out;
    private ImageButton top_back;
    /**
     * Set from userInfo.userId in getUserNick. It stays null when the user is not logged in or the
     * user info is null, and is then passed on as null.
     */
    private String UserId;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_user);
        context = this;
        FloatWindowHelper.setStatusBarUpper(AccountActivity.this, R.color.main_color);
    }

    /**
     * Runs on every onResume, so listeners are set again and the name label is refreshed after the
     * user returns from the rename screen.
     */
    private void initView() {
        sign_out = (RelativeLayout) findViewById(R.id.sign_out);
        sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomAlertDialog(AccountActivity.this).builder()
                        .setMsg("是否退出登录？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The callbacks run only after the user confirms. The negative
                                // button's empty handler just lets the dialog close.
                                LoginBusiness.logout(new ILogoutCallback() {
                                    @Override
                                    public void onLogoutSuccess() {
                                        Cache.clearAllData();
                                        Toast.makeText(AccountActivity.this, getString(R.string.account_logout_success), Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(AccountActivity.this, OALoginActivity.class);
                                        // CLEAR_TOP finishes any activities above an existing
                                        // login activity in the task; this screen finishes itself
                                        // too, so Back from login does not return here.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public void onLogoutFailed(int i, String s) {
                                        // The message is the localized failure prefix followed
                                        // directly by the SDK's message text s; the code i is not
                                        // shown.
                                        Toast.makeText(AccountActivity.this, getString(R.string.account_logout_failed) + s, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                        .show();
            }
        });
        top_back = (ImageButton) findViewById(R.id.top_back);
        top_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        account_name = (TextView) findViewById(R.id.account_name);
        // getUserNick returns null when not logged in, and TextView treats null text as empty, so
        // the label is blank in that case.
        account_name.setText(getUserNick());
        findViewById(R.id.account_name_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this, EditTextAccountNameActivity.class);
                intent.putExtra("Account", account);
                // The user id uses the key held in string resource intent_key_iotID, while the
                // account uses the literal key "Account".
                intent.putExtra(getString(R.string.intent_key_iotID), UserId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        initView();
        super.onResume();
    }

    /**
     * Takes the first non-empty of nick, phone and email, in that order. For example, an empty
     * nick with a phone set shows the phone and stores it in account.phone. If all three are empty
     * it shows a fixed placeholder. It returns "" when logged in but userInfo is null, and null
     * when not logged in.
     */
    private String getUserNick() {
        if (LoginBusiness.isLogin()) {
            UserInfo userInfo = LoginBusiness.getUserInfo();
            String userName = "";
            if (userInfo != null) {


                if (!TextUtils.isEmpty(userInfo.userNick)) {
                    account.nickName = userInfo.userNick;
                    userName = userInfo.userNick;
                } else if (!TextUtils.isEmpty(userInfo.userPhone)) {
                    userName = userInfo.userPhone;
                    account.phone = userInfo.userPhone;
                } else if (!TextUtils.isEmpty(userInfo.userEmail)) {
                    account.email = userInfo.userEmail;
                    userName = userInfo.userEmail;
                } else {
                    userName = "未获取到用户名";
                }
                UserId = userInfo.userId;
                account.appKey = EnvConfigure.getEnvArg("KEY_APPKEY");
                Log.e("appKey", "account.appKey: " + account.appKey);
            }
            return userName;
        } else {
            return null;
        }
    }
}
