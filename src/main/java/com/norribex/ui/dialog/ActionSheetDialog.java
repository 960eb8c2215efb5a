/*
 * Builds and shows a bottom sheet of tappable text rows above a cancel row. builder() inflates the
 * layout and creates the Dialog, so the setters and showComment all work on the dialog it makes.
 * addSheetItem only records items; setSheetItems turns them into rows with thin dividers between
 * them when showComment asks for a layout pass. Tapping a row or cancel dismisses the dialog, and
 * a row then calls its listener with its 1-based position.
 */
package com.norribex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.dt_96_english.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部选择框: a list of items above a Cancel row, full width at the bottom of the screen.
 * builder() must run before the other calls.
 */
public class ActionSheetDialog {

    /**
     * getColorRes maps these to text colors; any value other than Red or GRAY, null included,
     * gives blue.
     */
    public enum SheetItemColor {
        Blue, Red, GRAY
    }

    public interface OnSheetItemClickListener {
        /**
         * @param which the 1-based index of the tapped item
         */
        void onClick(int which);
    }

    private final Context context;
    /**
     * Created by builder(); setCancelable, setCanceledOnTouchOutside and showComment all call into
     * it.
     */
    private Dialog dialog;
    /**
     * Inflated by builder(); its children are the item rows and dividers, and when it has no
     * children showComment lays them out.
     */
    private LinearLayout itemsLayout;
    /**
     * Items in the order added; an item's listener index is its position here plus one.
     */
    private final List<SheetItem> sheetItems = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet_layout, null);
        itemsLayout = (LinearLayout) view.findViewById(R.id.actionsheet_items);
        view.findViewById(R.id.actionsheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Bottom gravity with zero x and y offsets and a MATCH_PARENT width pins the sheet to the
        // bottom edge across the full window width.
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItems.add(new SheetItem(name, color, listener));
        return this;
    }

    /**
     * Shows the sheet. Pass 1 on the first display (the item rows are laid out then) and 0 on
     * later ones.
     */
    public void showComment(int first) {
        // Rows are rebuilt when asked or when none exist yet, so a first show passing 0 still
        // works; items added after the rows exist appear only when 1 is passed again.
        if (first == 1 || itemsLayout.getChildCount() == 0) {
            setSheetItems();
        }
        dialog.show();
    }

    //添加条目
    private void setSheetItems() {
        // Clearing first keeps a rebuild from doubling the rows.
        itemsLayout.removeAllViews();
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < sheetItems.size(); i++) {
            // Captured as final for the click listener; the first item reports 1.
            final int index = i + 1;
            final SheetItem item = sheetItems.get(i);
            // Dividers go only between rows: three items give row, divider, row, divider, row.
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(context.getResources().getColor(R.color.actionsheet_divider));
                // Half a dp but at least one pixel: at density 1.5 that is 0.75, truncated to 0,
                // so 1 px; at density 3 it is 1 px.
                itemsLayout.addView(divider, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, (int) (0.5f * density))));
            }
            TextView textView = new TextView(context);
            textView.setText(item.name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(context.getResources().getColor(getColorRes(item.color)));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes whether or not the item has a listener.
                    dialog.dismiss();
                    if (item.listener != null) {
                        item.listener.onClick(index);
                    }
                }
            });
            // Each row is 48 dp tall, for example 96 px at density 2.0.
            itemsLayout.addView(textView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        }
    }

    private static int getColorRes(SheetItemColor color) {
        if (color == SheetItemColor.Red) {
            return R.color.actionsheet_red;
        }
        if (color == SheetItemColor.GRAY) {
            return R.color.actionsheet_gray;
        }
        return R.color.actionsheet_blue;
    }

    private static class SheetItem {
        final String name;
        final SheetItemColor color;
        final OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }
}
