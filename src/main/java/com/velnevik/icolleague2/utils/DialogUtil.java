/*
 * Keeps a single app-wide ProgressDialog in a lazily created singleton. Each show first dismisses
 * the current dialog, and cancelProgressDialog clears it. A cancel listener, once set, is kept and
 * attached to every later dialog until it is replaced. Toasts are static and are shown on the main
 * thread.
 */
package com.velnevik.icolleague2.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * One progress dialog for the whole app (a new one replaces the old), and toasts.
 */
public class DialogUtil {

    private static DialogUtil instance;
    private ProgressDialog progressDialog;
    private DialogInterface.OnCancelListener onCancelListener;

    private DialogUtil() {
    }

    public static synchronized DialogUtil getInstance() {
        if (instance == null) {
            instance = new DialogUtil();
        }
        return instance;
    }

    public void showProgressDialog(Context context) {
        showProgressDialog(context, context.getString(R.string.util_label_loading));
    }

    public void showProgressDialog(Context context, String message) {
        // Dismissing first leaves only one dialog open when show is called twice in a row.
        cancelProgressDialog();
        // Adding a window to a finishing Activity can throw, so no dialog is created there. The
        // old one is already gone at this point.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(onCancelListener);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed show leaves no reference, so a later cancel does not touch a dialog that
            // never appeared.
            progressDialog = null;
        }
    }

    public void cancelProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if dismiss threw, so the next show starts from an empty slot.
            progressDialog = null;
        }
    }

    /** Listener for a cancel (back key) of the progress dialog; null removes it. */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.onCancelListener = listener;
        if (progressDialog != null) {
            progressDialog.setOnCancelListener(listener);
        }
    }

    public static void showToast(Context context, String message) {
        showCustomToast(context, message, Gravity.NO_GRAVITY);
    }

    /** Toast at the given gravity (NO_GRAVITY keeps the default place); shown on the main thread. */
    public static void showCustomToast(final Context context, final String message, final int gravity) {
        if (context == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                if (gravity != Gravity.NO_GRAVITY) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        };
        // A Toast needs a Looper thread. Off the main thread it is posted to the main looper and
        // shown asynchronously.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
