/*
 * Shows one text field filled with a string from the launching intent and, when the back button is
 * pressed, returns the trimmed text to the caller only if it differs from that string. onCreate
 * reads the string before initUI and initView run, and both the field and the back handler depend
 * on it.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.tengen.master.R;

public class EditTextActivity extends Activity {
    String message;
    EditText edittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        FloatWindowHelper.setStatusBarUpper(this, R.color.main_color);
        // The message is read before initView puts it into the field, and the back handler later
        // compares the edited text against it.
        message = getIntent().getStringExtra(getString(R.string.intent_key_common_message));
        initUI();
        initView();
    }

    private void initUI() {
        TextView title = (TextView)(findViewById(R.id.top_title));
        title.setText("名称");

        ImageButton top_back = (ImageButton) findViewById(R.id.top_back);
        top_back.setVisibility(View.VISIBLE);
        top_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String newText = edittext.getText().toString().trim();
                // Trimmed text that equals the original sends nothing, so the caller sees the
                // default cancelled result. For example, "  Lamp " against "Lamp" counts as
                // unchanged.
                if (!message.equals(newText)){
                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.intent_key_request_data), newText);
                    // The caller receives result code 1, with the new text stored under the
                    // request-data key.
                    setResult(1, intent);
                }
                EditTextActivity.this.finish();
                // Called right after finish so that this pair of animations replaces the default
                // exit transition.
                overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
            }
        });
    }

    private void initView() {
        edittext = (EditText) findViewById(R.id.edittext);
        edittext.setText(message);
    }
}
