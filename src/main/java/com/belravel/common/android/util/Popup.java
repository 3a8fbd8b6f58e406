/*
 * Shows alert dialogs from any thread by handing the building to another thread: the Activity's UI
 * thread, or the thread of a Handler the caller passes. The plain popup has a single OK button and
 * closes normally. The action variants share the show and click helpers, which build a dialog with
 * one or two labelled buttons.
 */
package com.belravel.common.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * Alert dialogs. Each button runs its Runnable (when not null) and closes the dialog; dialogs
 * with actions can only be closed through a button.
 */
public class Popup {

    public static void popup(final Activity activity, final String title, final String message) {
        // runOnUiThread runs the code at once when already on the UI thread and posts it
        // otherwise. The OK button has no listener and only closes the dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    public static void actionPopup(Activity activity, String title, String message, Runnable action, String label) {
        actionPopup(activity, title, message, action, label, null, null);
    }

    public static void actionPopup(final Activity activity, final String title, final String message,
                                   final Runnable action1, final String label1, final Runnable action2, final String label2) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(activity, title, message, action1, label1, action2, label2);
            }
        });
    }

    public static void actionPopup(Activity activity, Handler handler, String title, String message, Runnable action,
                                   String label) {
        // The dialog is built and shown on the Handler's thread, not necessarily the Activity's UI
        // thread.
        actionPopup(activity, handler, title, message, action, label, null, null);
    }

    public static void actionPopup(final Activity activity, Handler handler, final String title, final String message,
                                   final Runnable action1, final String label1, final Runnable action2, final String label2) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                show(activity, title, message, action1, label1, action2, label2);
            }
        });
    }

    private static void show(Activity activity, String title, String message, Runnable action1, String label1,
                             Runnable action2, String label2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setCancelable(false).setPositiveButton(label1, click(action1));
        // Without label2 only one button appears and action2 is ignored, as in the overloads that
        // pass nulls.
        if (label2 != null) {
            builder.setNegativeButton(label2, click(action2));
        }
        builder.show();
    }

    private static DialogInterface.OnClickListener click(final Runnable action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // AlertDialog closes the dialog itself after this listener returns, so a null
                // action gives a button that only closes.
                if (action != null) {
                    action.run();
                }
            }
        };
    }
}
