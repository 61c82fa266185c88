/*
 * Client-side manager that asks the bound update service for the OS version. A subclass implements
 * onOsVersion and onError, binds, then calls getOsVersion. The reply comes back to handleMessage
 * through the replyTo Messenger and is passed to one of the two callbacks.
 */
package com.pelteto.update.contract.managers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.pelteto.update.contract.MessengerConfig;
import com.pelteto.update.contract.exceptions.UpdateServiceNotBoundException;

public abstract class OsVersionManager extends AbstractManager {

    private final String TAG = OsVersionManager.class.getSimpleName();

    /**
     * Throws UpdateServiceNotBoundException unless bind has delivered a messenger; otherwise it
     * returns at once, and the answer arrives asynchronously.
     */
    public void getOsVersion() throws UpdateServiceNotBoundException {

        if (!isServiceBound()) {
            throw new UpdateServiceNotBoundException("Need to bind service before requesting OS version");
        }

        try {
            // Replies are queued on the Looper this Handler was created with, which is also where
            // the callbacks run.
            final Messenger responder = new Messenger(this);
            Message msg = OsVersionContract.OsVersionRequest.buildMessage(responder);

            Messenger requestMessenger = getRequestMessenger();
            requestMessenger.send(msg);
        } catch (RemoteException e) {
            // A failed send is logged and reported through onError on this Handler's thread.
            Log.e(TAG, "Failed requesting OS version", e);
            post(() -> onError("Failed requesting OS version"));
        }
    }

    public abstract void onOsVersion(String osVersion);

    public abstract void onError(String error);

    @Override
    public final void handleMessage(Message msg) {
        // Maps msg.what back to a ResponseReason by ordinal, so the service's enum order must
        // match this one.
        MessengerConfig.ResponseReason[] reasons = MessengerConfig.ResponseReason.values();
        int index = msg.what;

        if (index < 0 || index >= reasons.length) {
            Log.e(TAG, "OS version handler received unknown message, processing aborted");
            return;
        }

        MessengerConfig.ResponseReason reason = reasons[index];
        Bundle payload = msg.getData();

        // Only the two OS version reasons are handled; a malformed payload throws
        // InvalidUpdatePayloadException from here.
        switch (reason) {
            case GET_OS_VERSION_RESULT:
                String result = OsVersionContract.OsVersionResultResponse.extractOsVersion(payload);
                onOsVersion(result);
                break;

            case GET_OS_VERSION_ERROR:
                String error = OsVersionContract.OsVersionErrorResponse.extractErrorMessage(payload);
                onError(error);
                break;
            default:
                Log.e(TAG, "Unknown OS version message " + reason.name());
                break;
        }
    }
}
