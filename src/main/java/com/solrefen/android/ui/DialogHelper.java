/*
 * Builds and shows alert dialogs from string resources. Titles, messages and button labels are
 * resolved to plain strings first, then passed to one private method that creates and shows the
 * dialog window. Public callers pass either a view or a bare context. With a view, the dialog
 * takes that view's context and window token and is cancelable. With a context, a click listener
 * is supplied and the dialog is not cancelable. Button labels come from a DialogButton choice,
 * where position 1 is the positive button and 2 the negative, and a null label leaves that button
 * out.
 */
package com.solrefen.android.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.solrefen.android.StringIds;

final public class DialogHelper {

    /**
     * When parentView is given, its context replaces the passed one, so callers such as
     * showFormattedDialog may pass a null context. One listener is set on both buttons.
     */
    private static void showDialog(Context context, View parentView, OnClickListener listener, String title, String content, String pos, String neg, boolean isCancelable){

        if (parentView != null)
            context = parentView.getContext();

        AlertDialog.Builder dlgBuilder = new Builder(context);
        dlgBuilder.setCancelable(isCancelable);
        // A null label, as getButtonText returns for a position a set lacks, skips that button.
        // With both labels null the dialog has no buttons.
        if (pos != null)
            dlgBuilder.setPositiveButton(pos, listener);
        if (neg != null)
            dlgBuilder.setNegativeButton(neg, listener);
        dlgBuilder.setTitle(title);
        dlgBuilder.setMessage(content);

        AlertDialog dialog = dlgBuilder.create();

        // Window attributes are changed after create() but before show(), so they are in place
        // when the window is first added.
        Window window = dialog.getWindow();
        LayoutParams lp = window.getAttributes();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        // The parent view's window token ties the dialog to that view's window. Without a view,
        // the token stays as the platform set it.
        if (parentView != null)
            lp.token = parentView.getApplicationWindowToken();
        window.setAttributes(lp);
        // FLAG_ALT_FOCUSABLE_IM inverts how this focusable window interacts with the current input
        // method, as the platform defines for this flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        dialog.show();
    }

    public static void showDialog(View parentView, int titleRes, int contentRes, DialogButton buttons){
        showDialog(parentView.getContext(), parentView, null, titleRes, contentRes, true, buttons);
    }

    public static void showDialog(Context context, OnClickListener listener, int titleRes, int contentRes, DialogButton buttons){
        showDialog(context, null, listener, titleRes, contentRes, false, buttons);
    }

    private static void showDialog(Context context, View parentView, OnClickListener listener, int titleRes, int contentRes, boolean isCancelable, DialogButton buttons){
        // A resource id of 0 means no title or no message, and the null is passed on as is.
        String title = (titleRes != 0) ? context.getString(titleRes) : null;
        String content = (contentRes != 0) ? context.getString(contentRes) : null;
        // For DialogButton.Ok the second call yields null, so only the positive button appears.
        showDialog(context, parentView, listener, title, content, getButtonText(buttons, context, 1), getButtonText(buttons, context, 2), isCancelable);
    }

    public static void showFormattedDialog(View parentView, OnClickListener listener, int titleRes, int contentRes, DialogButton buttons, String formatArg){
        Context context = parentView.getContext();
        String title = context.getString(titleRes);
        // The content string must hold a format specifier such as %s for formatArg. Here the ids
        // are not checked for 0, unlike the other overloads.
        String content = String.format(context.getString(contentRes), formatArg);
        showDialog(null, parentView, listener, title, content, getButtonText(buttons, context, 1), getButtonText(buttons, context, 2), true);
    }

    /**
     * A position of 1 gives the positive text and 2 gives the negative text. Any other position,
     * or a position the set lacks, gives null.
     */
    private static String getButtonText(DialogButton buttons, Context context, int pos){

        switch (buttons){
            case Yes_No:
                if (pos == 1)
                    return context.getString(StringIds.button_yes);
                else if (pos == 2)
                    return context.getString(StringIds.button_no);
                return null;
            case Ok_Cancel:
                if (pos == 1)
                    return context.getString(StringIds.button_ok);
                else if (pos == 2)
                    return context.getString(StringIds.button_cancel);
                return null;
            case Ok:
                if (pos == 1)
                    return context.getString(StringIds.button_ok);
                return null;
            case DownloadNow_Later:
                if (pos == 1)
                    return context.getString(StringIds.button_download_now);
                else if (pos == 2)
                    return context.getString(StringIds.button_later);
                return null;
        }
        return null;
    }
}
