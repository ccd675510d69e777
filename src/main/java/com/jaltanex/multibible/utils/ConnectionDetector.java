/*
 * Checks whether any network is connected and shows a fixed no-connection alert, both through the
 * context given at construction. The check and the dialog are independent, so a caller can show
 * the alert when the check returns false.
 */
package com.jaltanex.multibible.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaltanex.HolyBibleMulti.R;

public class ConnectionDetector {

    private Context _context;

    public ConnectionDetector (Context context) {
        this._context = context;
    }

    /**
     * Returns true as soon as any network, not only the active one, reports CONNECTED. A missing
     * service or an empty list gives false.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager)
                _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            android.net.NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i< info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The context must be able to host a window, such as an Activity, for show to work. The OK
     * button only dismisses the alert.
     */
    public void showAlertDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(_context)
                .create();
        alertDialog.setTitle(_context
                .getResources().getString(R.string.no_internet_connection));
        alertDialog.setMessage(_context
                .getResources().getString(R.string.no_internet_connection_message));
        alertDialog.setIcon(R.drawable.fail);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
