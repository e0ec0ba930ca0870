// Stand-in for the speech recognition SDK's listening dialog: a dialog with a status line (tag
// "errtxt") and a link line (tag "textlink"). There is no microphone here: hear(said) hands it what
// was said, and it answers its listener as the recognizer does, with the result JSON in chunks
// ({"sn":n,"ls":last,"ws":[{"cw":[{"w":word,"sc":0}]}]}, the last chunk the full stop), or with
// MSP_ERROR_NO_DATA when nothing was said.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class RecognizerDialog extends Dialog {
    private static final int NOT_INITIALIZED = 1002;
    private final Map<String, String> parameters = new HashMap<>();
    private final boolean ready;
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        ready = SpeechUtility.ready();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView status = new TextView(context);
        status.setTag("errtxt");
        status.setTextSize(18);
        status.setText(ready ? "请开始说话…" : "语音服务未初始化");
        TextView link = new TextView(context);
        link.setTag("textlink");
        link.setText("语音识别说明");
        layout.addView(status);
        layout.addView(link);
        setContentView(layout);
        if (initListener != null) {
            initListener.onInit(ready ? ErrorCode.SUCCESS : NOT_INITIALIZED);
        }
    }

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    /** What the user said while the dialog listened; empty or null when nothing was said. */
    public void hear(String said) {
        if (!isShowing() || listener == null || !ready) {
            return;
        }
        if (said == null || said.trim().isEmpty()) {
            listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "没有检测到语音"));
            return;
        }
        dismiss();
        listener.onResult(new RecognizerResult(chunk(1, false, said.trim())), false);
        listener.onResult(new RecognizerResult(chunk(2, true, "。")), true);
    }

    private static String chunk(int sn, boolean last, String words) {
        try {
            JSONArray ws = new JSONArray();
            for (String word : words.split("\\s+")) {
                ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", word).put("sc", 0))));
            }
            return new JSONObject().put("sn", sn).put("ls", last).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
