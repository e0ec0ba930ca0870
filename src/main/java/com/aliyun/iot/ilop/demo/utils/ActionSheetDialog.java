/*
 * Collects item texts and their listeners in two parallel lists. show builds an AlertDialog list
 * from them, with the cancel button that builder() added, and pins the window to the bottom.
 * setTitle, setCancelable and show all use the AlertDialog.Builder, which is null until builder()
 * has run.
 */
package com.aliyun.iot.ilop.demo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet: an optional title, the added items in order and 取消. Tapping an item closes the
 * sheet and runs its listener with the item's place in the sheet, counted from 1. Call builder()
 * first.
 */
public class ActionSheetDialog {
    private final Context context;
    private AlertDialog.Builder builder;
    /**
     * Kept here and applied in show, because AlertDialog.Builder has no setting for it.
     */
    private boolean canceledOnTouchOutside = true;
    private final List<CharSequence> items = new ArrayList<>();
    private final List<OnSheetItemClickListener> listeners = new ArrayList<>();

    public enum SheetItemColor {
        /**
         * ARGB with full alpha.
         */
        Blue(0xFF037BFF);

        final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        /**
         * May throw ParseException; show catches it and only prints the stack trace.
         */
        void onClick(int which) throws ParseException;
    }

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        builder = new AlertDialog.Builder(context).setNegativeButton("取消", null);
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
        SpannableString item = new SpannableString(text);
        // Spans the whole text, so each item is drawn in the colour of the enum value passed in.
        item.setSpan(new ForegroundColorSpan(color.color), 0, text.length(), 0);
        items.add(item);
        // Same index as the item, which show relies on to pick the right listener.
        listeners.add(listener);
        return this;
    }

    public void show() {
        AlertDialog dialog = builder.setItems(items.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // AlertDialog counts from 0, so the second item calls its listener with 2.
                    listeners.get(which).onClick(which + 1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }).create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // The window exists after create, so the gravity can be set before show.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }
}
