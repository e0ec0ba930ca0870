/*
 * Edits an account's login name. The Save text sets account.loginName to the trimmed field text
 * and sends the whole Account with modifyAccount. On success it shows a toast on the UI thread and
 * closes; on failure it shows the error text and stays open.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aliyun.iot.ilop.demo.tgData.Account;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.aliyun.iot.ilop.demo.utils.ToastUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tengen.master.R;

/**
 * Edits the account's loginName and sends it with modifyAccount. The account's identity id is read
 * from the extra keyed by R.string.intent_key_iotID.
 */
public class EditTextAccountNameActivity extends Activity {

    private  TextView top_title;
    private TextView  top_right_text;
    private ImageButton top_back;
    private Account account;
    /**
     * Overwritten in onCreate; getStringExtra gives null when that extra is absent.
     */
    private String identityId = "";

    private EditText editText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text_account_name);
        FloatWindowHelper.setStatusBarUpper(EditTextAccountNameActivity.this, R.color.main_color);

        // The "Account" extra must be present, since the save handler writes loginName on it.
        account = (Account)getIntent().getSerializableExtra("Account");
        identityId = getIntent().getStringExtra(getString(R.string.intent_key_iotID));
        initView();
    }

    private void initView(){

        top_back = (ImageButton)findViewById(R.id.top_back);
        top_back.setVisibility(View.VISIBLE);
        top_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                EditTextAccountNameActivity.this.finish();
            }
        });

        editText =(EditText)findViewById(R.id.editText);
        top_title =(TextView) findViewById(R.id.top_title);
        top_title.setText("修改用户名");

        top_right_text =(TextView) findViewById(R.id.top_right_text);
        top_right_text.setText("保存");

        top_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No empty check: a field of only spaces trims to "" and that is sent.
                String edit =editText.getText().toString().trim();
                // The Account is changed before the request, so after a failure it keeps the new
                // name and a second tap sends it again.
                account.loginName = edit;
                WebAPI.modifyAccount(identityId, account, new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        // The answer comes on a thread without a Looper, where a toast cannot show.
                        runOnUiThread(() -> {
                            ToastUtils.Show(EditTextAccountNameActivity.this,"修改成功！");
                            EditTextAccountNameActivity.this.finish();
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error toast is posted to the UI thread like the success path, and
                        // the screen stays open for another try.
                        runOnUiThread(() -> ToastUtils.Show(EditTextAccountNameActivity.this,error.getLocalizedMessage()));
                    }
                });
            }
        });
    }
}
