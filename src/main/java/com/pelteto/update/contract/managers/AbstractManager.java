/*
 * Base Handler for the client-side managers: it binds to the update service and keeps the
 * Messenger used to send requests to it. Replies come back to this same Handler, so subclasses
 * only override handleMessage. Call bind before any request and unbind when done; the messenger is
 * set and cleared by the connection callbacks.
 */
package com.pelteto.update.contract.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.pelteto.update.contract.MessengerConfig;
import com.pelteto.update.contract.exceptions.UpdateServiceNotBoundException;

public abstract class AbstractManager extends Handler {

    private final String TAG;
    /**
     * Written by the connection callbacks and by unbind, and read by bind's polling loop, so it is
     * volatile for cross-thread visibility.
     */
    private volatile Messenger mRequestMessenger;
    /**
     * Records that bindService succeeded, so unbind only calls unbindService for a binding that
     * exists.
     */
    private volatile boolean mBound = false;

    public AbstractManager() {
        this.TAG = AbstractManager.class.getSimpleName();
        mRequestMessenger = null;
    }

    /**
     * Tests the messenger rather than mBound, so a binding still waiting for onServiceConnected
     * counts as not bound.
     */
    public final boolean isServiceBound() {
        return (mRequestMessenger != null);
    }

    public final Messenger getRequestMessenger() {
        return mRequestMessenger;
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "Service is connected to the client");
            mRequestMessenger = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.e(TAG, "Service disconnected");
            mRequestMessenger = null;
        }
    };

    public final boolean bind(Context context) {
        // Returns false when already connected, so a second bind does not make a second binding.
        if (mRequestMessenger != null) {
            return false;
        }
        Intent intent = MessengerConfig.getServiceBindIntent();
        boolean binding = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        if (!binding) {
            return false;
        }
        // Set before the wait, so unbind still releases the binding even if the callback never
        // arrives.
        mBound = true;

        // wait up to about five seconds for the connection callback
        int counter = 50;
        // Counter goes from 50 down to -1, so there are at most 51 sleeps of 100 ms, about 5.1
        // seconds; an interrupt only shortens one sleep.
        while (mRequestMessenger == null && counter >= 0) {
            counter--;
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
        }

        // False on timeout, while mBound stays true until unbind.
        return mRequestMessenger != null;
    }

    public final void unbind(Context context) {
        if (mBound) {
            context.unbindService(mConnection);
            mBound = false;
            // Cleared here because onServiceDisconnected is not called for an explicit unbind.
            mRequestMessenger = null;
        }
    }

    /**
     * Thrown by the OTA managers' requests when no service connection exists.
     */
    public static class ServiceNotBoundException extends UpdateServiceNotBoundException {
        public ServiceNotBoundException(String message) {
            super(message);
        }
    }
}
