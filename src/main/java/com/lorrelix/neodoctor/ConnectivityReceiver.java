/*
 * Turns each connectivity broadcast into a Boolean notification on one static Observable.
 * Observers registered through getObservable therefore hear every change, whichever receiver
 * instance handles the broadcast.
 */
package com.lorrelix.neodoctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Observable;

/**
 * Receives CONNECTIVITY_ACTION and tells every registered Observer whether the device is now
 * connected (a Boolean).
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance notifies the same observers.
     */
    private static final ConnectivityObservable observable = new ConnectivityObservable();

    public static Observable getObservable() {
        return observable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        observable.connectionChanged(UtilityConstants.isNetworkConnected(context));
    }

    private static class ConnectivityObservable extends Observable {
        void connectionChanged(boolean isConnected) {
            // Observable.notifyObservers does nothing unless setChanged was called first, so this
            // call must come before it.
            setChanged();
            notifyObservers(isConnected);
        }
    }
}
