package com.brinelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import util.NetworkUtils;

/** Watches connectivity changes while SessionService runs; they are only logged. */
public class NetworkStateReceiver extends BroadcastReceiver {
    public interface NetworkStateCallback {
    }

    public Context context;
    public NetworkStateCallback callback;

    public NetworkStateReceiver(Context context, NetworkStateCallback callback) {
        this.context = context;
        this.callback = callback;
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("NetworkStateReceiver", "network available: " + NetworkUtils.isNetworkAvailable(context));
    }
}
