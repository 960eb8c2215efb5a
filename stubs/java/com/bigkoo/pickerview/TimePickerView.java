// Stand-in for Android-PickerView's TimePickerView: a bottom sheet with one NumberPicker per enabled
// field (year, month, day, hour, minute, second), kept within a date range, and a title bar with
// cancel and submit. It shows in a Dialog.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickerView {

    public interface OnTimeSelectListener {
        /** The chosen date; v is null (the picker is shown without an anchor view). */
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {

        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type;
        private String[] labels;
        private int dividerColor;
        private int titleBgColor;
        private int cancelColor;
        private int submitColor;
        private int contentSize;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private boolean outSideCancelable;
        private boolean cyclic;
        private String submitText;
        private String cancelText;
        private int backgroundId;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hour, minute, second are shown. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            this.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /** Every item carries its label; centred labels are not kept. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setTitleBgColor(int titleBgColor) {
            this.titleBgColor = titleBgColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        /** Text size of the columns, in sp. */
        public Builder setContentSize(int contentSize) {
            this.contentSize = contentSize;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        /** Whether a tap outside the sheet closes it. */
        public Builder setOutSideCancelable(boolean outSideCancelable) {
            this.outSideCancelable = outSideCancelable;
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /** Colour of the mask behind the sheet. */
        public Builder setBackgroundId(int backgroundId) {
            this.backgroundId = backgroundId;
            return this;
        }

        /** The picker always shows in its own Dialog, so no decor view is kept. */
        public Builder setDecorView(ViewGroup decorView) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Builder builder;
    private final Calendar start;
    private final Calendar end;
    private final Calendar current;
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final Dialog dialog;

    private TimePickerView(Builder b) {
        this.builder = b;
        Context context = b.context;
        // startDate, endDate and date must all be set on the builder, or this throws
        // NullPointerException, while the library falls back to defaults such as the current date.
        start = (Calendar) b.startDate.clone();
        end = (Calendar) b.endDate.clone();
        current = (Calendar) b.date.clone();

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(b.backgroundId);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.outSideCancelable) {
                    dismiss();
                }
            }
        });

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        sheet.setClickable(true);
        root.addView(sheet, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        RelativeLayout titleBar = new RelativeLayout(context);
        titleBar.setBackgroundColor(b.titleBgColor);
        TextView cancel = titleButton(context, b.cancelText, b.cancelColor, "cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleBar.addView(cancel, cancelParams);
        TextView submit = titleButton(context, b.submitText, b.submitColor, "submit");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.listener.onTimeSelect(current.getTime(), null);
                dismiss();
            }
        });
        RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        submitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleBar.addView(submit, submitParams);
        sheet.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 44)));

        // The divider lines frame the middle (selected) row of the three the pickers show.
        FrameLayout wheelFrame = new FrameLayout(context);
        wheelFrame.setForeground(new DividerDrawable(b.dividerColor, Math.max(1, dp(context, 1) / 2)));
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(context, 8);
        wheels.setPadding(padding, 0, padding, 0);
        float textPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.contentSize,
                context.getResources().getDisplayMetrics());
        for (int i = 0; i < FIELDS.length; i++) {
            // type must be set with six entries or this throws, while the library defaults to
            // year, month and day columns.
            if (!b.type[i]) {
                continue;
            }
            pickers[i] = picker(context, i, textPx);
            wheels.addView(pickers[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        wheelFrame.addView(wheels, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        sheet.addView(wheelFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        update();
    }

    /** Moves the columns to this date (kept within the range). */
    public void setDate(Calendar date) {
        current.setTimeInMillis(date.getTimeInMillis());
        update();
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private NumberPicker picker(Context context, final int index, float textPx) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // NumberPicker.setTextSize exists only from API 29, so below it setContentSize has no
        // effect, while the library draws its own wheels in that size on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextSize(textPx);
        }
        // labels must be set through setLabel or this throws NullPointerException, while the
        // library supplies default labels.
        final String label = builder.labels[index];
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                String text = index == 0 ? String.valueOf(value) : String.format(Locale.US, "%02d", value);
                return text + label;
            }
        });
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setField(index, index == 1 ? newVal - 1 : newVal);
            }
        });
        return picker;
    }

    /** Sets one field, keeps the day within its month, then the date within the range. */
    private void setField(int index, int value) {
        if (FIELDS[index] == Calendar.YEAR || FIELDS[index] == Calendar.MONTH) {
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(FIELDS[index], value);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            current.set(FIELDS[index], value);
        }
        update();
    }

    /** Clamps the date to the range and gives each column its bounds and value. */
    private void update() {
        if (current.before(start)) {
            current.setTimeInMillis(start.getTimeInMillis());
        } else if (current.after(end)) {
            current.setTimeInMillis(end.getTimeInMillis());
        }
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int min = field == Calendar.YEAR ? start.get(field) : current.getActualMinimum(field);
            int max = field == Calendar.YEAR ? end.get(field) : current.getActualMaximum(field);
            if (atStart) {
                min = Math.max(min, start.get(field));
            }
            if (atEnd) {
                max = Math.min(max, end.get(field));
            }
            int value = current.get(field);
            atStart = atStart && value == start.get(field);
            atEnd = atEnd && value == end.get(field);
            NumberPicker picker = pickers[i];
            if (picker == null) {
                continue;
            }
            int shift = field == Calendar.MONTH ? 1 : 0;
            // Widen first so that min never exceeds max on the way.
            picker.setMaxValue(Math.max(picker.getMaxValue(), max + shift));
            picker.setMinValue(min + shift);
            picker.setMaxValue(max + shift);
            picker.setValue(value + shift);
            picker.setWrapSelectorWheel(builder.cyclic);
        }
    }

    private static TextView titleButton(Context context, String text, int color, String tag) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(context, 16);
        view.setPadding(padding, 0, padding, 0);
        view.setTag(tag);
        return view;
    }

    private static int dp(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Two horizontal lines at a third and two thirds of the height. */
    private static final class DividerDrawable extends Drawable {

        private final Paint paint = new Paint();

        DividerDrawable(int color, int width) {
            paint.setColor(color);
            paint.setStrokeWidth(width);
        }

        @Override
        public void draw(Canvas canvas) {
            float top = getBounds().top + getBounds().height() / 3f;
            float bottom = getBounds().top + getBounds().height() * 2f / 3f;
            canvas.drawLine(getBounds().left, top, getBounds().right, top, paint);
            canvas.drawLine(getBounds().left, bottom, getBounds().right, bottom, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
