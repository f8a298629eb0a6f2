/*
 * Answers connectivity checks with the Context given at construction and shows a one-button alert.
 * isConnectingToInternet asks ConnectivityManager for the active network. showAlertDialog builds
 * its dialog on whichever Context it is passed.
 */
package com.fenradex.vouch365.Common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection and shows the "no connection" alert.
 */
public class ConnectionDetector {

    private Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        // A null ConnectivityManager counts as offline.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // No active network (null) also yields false; the result is true only when the active
            // network reports isConnected.
            return info != null && info.isConnected();
        }
        return false;
    }

    public void showAlertDialog(Context context, String title, String message, boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // The OK button only dismisses; the dialog has no other action.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
