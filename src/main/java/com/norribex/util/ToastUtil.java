/*
 * Shows short or long toasts so that no more than one is on screen per instance.
 */
package com.norribex.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示: one toast at a time per screen; a new text replaces the one showing.
 */
public class ToastUtil {

    private Context context;
    private Toast toast;

    public ToastUtil(Context context) {
        // Only the application context is kept, so the toast holds no reference to a screen.
        this.context = context.getApplicationContext();
    }

    public void showTextShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public void showTextLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private void show(String text, int duration) {
        // The previous toast is cancelled first, which is how a new text replaces the one showing.
        cancelToast();
        toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
