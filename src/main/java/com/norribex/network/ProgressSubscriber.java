/*
 * Gives callers a Subscriber whose onStart, onCompleted and onError manage the loading dialog and
 * the error display, leaving onNext for them to override. onStart creates the dialog on the
 * subscribing thread before the request starts. onCompleted and onError dismiss it. Cancelling the
 * dialog unsubscribes, so neither of those callbacks arrives afterwards.
 */
package com.norribex.network;

import android.content.Context;
import android.content.DialogInterface;

import com.norribex.ui.dialog.LoadingDialog;
import com.norribex.util.LogUtil;
import com.norribex.util.ToastUtil;

import rx.Subscriber;

/**
 * 请求订阅: optionally shows a loading dialog while the request runs (cancelling it cancels the
 * request) and toasts the error message when a ToastUtil is given.
 */
public class ProgressSubscriber<T> extends Subscriber<T> {

    private Context context;
    private boolean showDialog;
    /**
     * Stays true unless the four-argument constructor says otherwise; a non-cancelable dialog
     * remains until the request ends.
     */
    private boolean cancelable = true;
    private ToastUtil toastUtil;
    private LoadingDialog dialog;

    public ProgressSubscriber(Context context, boolean showDialog, ToastUtil toastUtil) {
        this.context = context;
        this.showDialog = showDialog;
        this.toastUtil = toastUtil;
    }

    public ProgressSubscriber(Context context, boolean showDialog, ToastUtil toastUtil, boolean cancelable) {
        this(context, showDialog, toastUtil);
        this.cancelable = cancelable;
    }

    @Override
    public void onStart() {
        if (showDialog) {
            dialog = new LoadingDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    // Unsubscribing stops delivery; the cancelled dialog has already closed
                    // itself.
                    unsubscribe();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onCompleted() {
        dismiss();
    }

    @Override
    public void onError(Throwable e) {
        dismiss();
        if (e instanceof ApiException) {
            LogUtil.e("ProgressSubscriber", "code=" + ((ApiException) e).getCode() + "  ;message=" + e.getMessage());
        } else {
            LogUtil.e("ProgressSubscriber", String.valueOf(e));
        }
        if (toastUtil != null) {
            // For an ApiException this is the server's message; for an IOException from
            // AppClient.execute it also holds the HTTP status and the body.
            toastUtil.showTextShort(e.getMessage());
        }
    }

    @Override
    public void onNext(T t) {
    }

    private void dismiss() {
        // Checked because no dialog exists when showDialog is false.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
