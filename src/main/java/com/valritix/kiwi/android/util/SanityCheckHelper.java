/*
 * Checks whether a network connection is active and whether a network or GPS location provider is
 * enabled, and shows an AlertDialog for each one that is off. Each dialog's positive button opens
 * the matching system settings screen. Both inner listener classes use the outer mContext to start
 * the settings activity, and the same context builds the dialogs, so it must be able to show
 * windows. A single check() call can show both dialogs, the connection dialog first and then the
 * location dialog.
 */
package com.valritix.kiwi.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.valritix.kiwi.android.R;

public class SanityCheckHelper {

    private final Context mContext;
    private final ConnectionHandler mConnectionHandler;
    private final LocationHandler mLocationHandler;

    /**
     * Handles the connection dialog; the positive button leads to the wireless settings, where the
     * user can turn networking on.
     */
    private class ConnectionHandler implements DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mContext.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Same shape as ConnectionHandler, but opens the location source settings.
     */
    private class LocationHandler implements DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            }
        }
    }

    public SanityCheckHelper(final Context context) {
        mContext = context;
        mConnectionHandler = new ConnectionHandler();
        mLocationHandler = new LocationHandler();
    }

    /**
     * The two checks are independent, so one failing does not stop the other dialog from
     * appearing.
     */
    public void check() {
        if (!isConnected()) {
            // Passing -1 as the negative label leaves this dialog with only the settings button.
            showDialog(R.string.dialog_connection_title, R.string.dialog_connection_text,
                    R.string.dialog_connection_button_positive, -1, mConnectionHandler);
        }
        if (!isLocationEnabled()) {
            showDialog(R.string.dialog_location_title, R.string.dialog_location_text,
                    R.string.dialog_location_button_positive,
                    R.string.dialog_location_button_negative, mLocationHandler);
        }
    }

    private boolean isLocationEnabled() {
        final LocationManager manager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        // Either provider counts as location being enabled; only both being off triggers the
        // dialog.
        return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void showDialog(final int titleId, final int textId, final int buttonPositive,
            final int buttonNegative, final DialogInterface.OnClickListener handler) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(titleId);
        builder.setMessage(textId);
        builder.setPositiveButton(buttonPositive, handler);
        // -1 is the sentinel for "no negative button"; the same handler serves both buttons and
        // tells them apart by the which value.
        if (buttonNegative != -1) {
            builder.setNegativeButton(buttonNegative, handler);
        }
        builder.create().show();
    }

    public boolean isConnected() {
        final ConnectivityManager manager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        // getActiveNetworkInfo is null when no network is active, and that case counts as not
        // connected.
        return networkInfo != null ? networkInfo.isConnected() : false;
    }
}
