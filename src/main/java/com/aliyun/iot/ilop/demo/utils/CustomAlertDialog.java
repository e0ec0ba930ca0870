/*
 * Thin chained wrapper over AlertDialog.Builder that adapts View.OnClickListener callbacks to the
 * dialog's own click interface through relay.
 */
package com.aliyun.iot.ilop.demo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Confirmation dialog: optional title, a message and up to two buttons. A button runs its
 * listener (with the button as the view), then the dialog closes. Call builder() first.
 */
public class CustomAlertDialog {
    private final Context context;
    private AlertDialog.Builder builder;

    public CustomAlertDialog(Context context) {
        this.context = context;
    }

    public CustomAlertDialog builder() {
        // Must run before the setters, which all use this builder.
        builder = new AlertDialog.Builder(context);
        return this;
    }

    public CustomAlertDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public CustomAlertDialog setMsg(String msg) {
        builder.setMessage(msg);
        return this;
    }

    public CustomAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, relay(listener));
        return this;
    }

    public CustomAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, relay(listener));
        return this;
    }

    public void show() {
        // Builder.show creates and shows a new dialog on each call.
        builder.show();
    }

    private static DialogInterface.OnClickListener relay(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // getButton maps which (BUTTON_POSITIVE or BUTTON_NEGATIVE) to the button
                    // view. AlertDialog closes itself afterwards, so with a null listener the
                    // button only closes the dialog.
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }
}
