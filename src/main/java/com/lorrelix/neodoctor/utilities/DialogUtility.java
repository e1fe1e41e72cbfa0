/*
 * Keeps one ProgressDialog per instance, created on the first start and reused after that, and
 * builds a new AlertDialog for each alert call. Each call is queued on the UI thread, so a stop
 * queued after a start runs after it and dismisses what that start showed.
 */
package com.lorrelix.neodoctor.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.interfaces.OnDialogCallBackListner;

/**
 * Progress and alert dialogs for one activity. Callers may be off the UI thread, so every dialog
 * call is posted to it, and nothing is shown once the activity is finishing.
 */
public class DialogUtility {
    private Activity activity;
    private ProgressDialog progressDialog;

    public DialogUtility(Activity activity) {
        this.activity = activity;
    }

    public void startProgressDialog() {
        // Falls back to the please_wait string as the message.
        startProgressDialog(activity.getResources().getString(R.string.please_wait));
    }

    public void startProgressDialog(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                // Made non-cancelable so back and outside taps cannot hide it; later starts only
                // replace the message, so starting twice shows one dialog, not two.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setCancelable(false);
                }
                progressDialog.setMessage(msg);
                progressDialog.show();
            }
        });
    }

    public void stopProgressDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the other calls this runs even while the activity is finishing, so a
                // dialog shown earlier is still dismissed; with nothing showing it does nothing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void createAndShowAlertDialog(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    // A null listener on OK still closes the dialog but makes no callback.
                    new AlertDialog.Builder(activity)
                            .setMessage(msg)
                            .setPositiveButton(R.string.ok_text, null)
                            .show();
                }
            }
        });
    }

    public void createAndShowCustomAlertDialog(final String msg, final OnDialogCallBackListner listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                // Not cancelable, so back and outside taps do nothing and the dialog ends only
                // through OK or Cancel, each calling exactly one of the listener's methods; the
                // listener must be non-null.
                new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.positiveCallBack();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.negativeCallBack();
                            }
                        })
                        .show();
            }
        });
    }
}
