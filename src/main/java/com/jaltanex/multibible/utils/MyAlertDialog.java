/*
 * Creates and immediately shows a non-cancelable dialog with Ok and Cancel buttons, passing clicks
 * to an optional listener. The buttons read the listener field only when clicked, so a listener
 * set after construction still takes effect.
 */
package com.jaltanex.multibible.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyAlertDialog {

    Context mContext;
    String title;
    String message;
    AlertDialog alertDialog;
    OnMyAlertDialogClickListener onMyAlertDialogClickListener;
    /**
     * A value of 0 means no icon, and create skips setIcon for it.
     */
    int icon = 0;

    public MyAlertDialog(Context context, String title, String message , int icon) {
        this.mContext = context;
        this.title = title;
        this.message = message;
        this.icon = icon;

        // The constructor shows the dialog, so it is on screen as soon as the object exists.
        // getAlertDialog gives access to dismiss or adjust it.
        create();

    }

    private void create() {

        alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        if(icon != 0) {
            alertDialog.setIcon(icon);
        }
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, both buttons just close the dialog, as AlertDialog
                        // buttons do by default.
                        if(onMyAlertDialogClickListener != null) {
                            onMyAlertDialogClickListener.onAlertClickOk();
                        }
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(onMyAlertDialogClickListener != null) {
                            onMyAlertDialogClickListener.onAlertClickCancel();
                        }
                    }
                });

        alertDialog.show();
    }



    public AlertDialog getAlertDialog() {
        return alertDialog;
    }

    public void setOnMyAlertDialogClickListener(OnMyAlertDialogClickListener onMyAlertDialogClickListener) {
        this.onMyAlertDialogClickListener = onMyAlertDialogClickListener;
    }

    public interface OnMyAlertDialogClickListener
    {
        void onAlertClickOk();
        void onAlertClickCancel();
    }

}
