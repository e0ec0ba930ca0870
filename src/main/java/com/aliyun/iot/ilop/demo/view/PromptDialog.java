/*
 * A dialog that shows an optional image, an image caption, a title and scrolling content, with one
 * OK button that runs an optional close callback and then dismisses. The constructors and
 * chainable setters only store values. onCreate inflates the layout, and initView then copies the
 * stored values into the views, so values changed after onCreate has run are not shown.
 */
package com.aliyun.iot.ilop.demo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.ilop.demo.utils.VolleyUtil;
import com.android.volley.toolbox.ImageRequest;
import com.tengen.master.R;

public class PromptDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private ImageView imageView;
    private TextView imageNameView;
    private TextView titleView;
    private TextView contentView;
    private Button okButton;

    private String imageUrl;
    private String imageName;
    private String title;
    private String content;
    private String positiveName;
    /**
     * -1 means no drawable resource, in which case initView falls back to imageUrl.
     */
    private int imageRes = -1;
    private int plantId = -1;

    private OnCloseListener listener;

    /**
     * Takes no image URL or caption, so the image comes only from imageRes.
     */
    public PromptDialog(Context context, int themeResId,int imageRes, String title, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.imageRes = imageRes;
        this.title = title;
        this.content = content;
        this.listener = listener;
    }

    /**
     * Uses the default theme and has no listener, so OK only dismisses.
     */
    public PromptDialog(Context context, int imageRes, String title, String content) {
        super(context);
        this.mContext = context;
        this.imageRes = imageRes;
        this.title = title;
        this.content = content;
    }

    /**
     * Leaves imageRes at -1, so the image loads from imageUrl when that is non-empty.
     */
    public PromptDialog(Context context, int themeResId,String imageUrl, String imageName, String title,int plantId, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.imageUrl = imageUrl;
        this.imageName = imageName;
        this.title = title;
        this.plantId = plantId;
        this.listener = listener;
    }

    /**
     * Overloads Dialog.setTitle for String arguments. It only stores the value for the layout's
     * own title view and returns this for chaining.
     */
    public PromptDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public PromptDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_prompt);

        // Closing by an outside tap does not go through onClick, so the listener is not called.
        setCanceledOnTouchOutside(true);

        initView();

    }

    private void initView() {
        imageView = (ImageView)findViewById(R.id.prompt_image);
        imageNameView = (TextView)findViewById(R.id.prompt_image_text);
        titleView = (TextView)findViewById(R.id.prompt_title);
        contentView = (TextView)findViewById(R.id.prompt_content);
        okButton = (Button)findViewById(R.id.prompt_ok);

        // The view is shown if either a resource or a URL is present; a resource wins over a URL.
        if (imageRes == -1 && TextUtils.isEmpty(imageUrl)){
            imageView.setVisibility(View.GONE);
        }else {
            imageView.setVisibility(View.VISIBLE);
            if (imageRes != -1) {
                imageView.setImageResource(imageRes);
            } else {
                // Loads asynchronously through the shared Volley queue with no size limit (0, 0).
                // On failure nothing is set, so the image view stays empty.
                VolleyUtil.getRequestQueue().add(new ImageRequest(imageUrl, imageView::setImageBitmap, 0, 0,
                        imageView.getScaleType(), Bitmap.Config.ARGB_8888, null));
            }
        }
        if (TextUtils.isEmpty(imageName))
            imageNameView.setVisibility(View.GONE);
        else {
            imageNameView.setVisibility(View.VISIBLE);
            imageNameView.setText(imageName);
        }
        if (TextUtils.isEmpty(title))
            titleView.setVisibility(View.GONE);
        else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        // Lets long content scroll inside the text view. Unlike the title, the content view stays
        // visible even when content is empty.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (!TextUtils.isEmpty(content))
            contentView.setText(content);


        okButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Only the OK button is registered with this listener.
        switch (view.getId()) {
            case R.id.prompt_ok:
                if (listener != null) {
                    // The callback runs before dismiss, so it sees the dialog still showing.
                    listener.onClick(this);
                }
                dismiss();
                break;
        }
    }


    /**
     * Receives the dialog whose OK button was pressed.
     */
    public interface OnCloseListener{
        void onClick(Dialog dialog);
    }
}
