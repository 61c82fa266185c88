/*
 * Client-side manager for device registration. A subclass implements the three callbacks, binds,
 * then calls registerDevice or isDeviceRegistered. Replies arrive at handleMessage, which maps
 * msg.what back to a ResponseReason and calls the matching callback.
 */
package com.pelteto.update.contract.managers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.pelteto.update.contract.MessengerConfig;
import com.pelteto.update.contract.exceptions.UpdateServiceNotBoundException;

public abstract class DeviceRegistrationManager extends AbstractManager {

    private final String TAG = DeviceRegistrationManager.class.getSimpleName();

    /**
     * Throws UpdateServiceNotBoundException when no messenger is held; the result arrives later
     * through onRegistrationSuccess or onRegistrationFailure.
     */
    public void registerDevice(String universalLicense) {
        if (!isServiceBound()) {
            throw new UpdateServiceNotBoundException("Need to bind service before calling registerDevice");
        }

        try {
            // Wrapping this Handler means the service's reply is handled on this Handler's Looper
            // thread.
            Messenger responder = new Messenger(this);
            Message msg = DeviceRegistrationContract.RegistrationRequest.buildMessage(responder, universalLicense);

            Messenger requestor = getRequestMessenger();
            requestor.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            // Posted rather than called directly, so the failure callback runs on the same thread
            // as replies from the service.
            post(() -> onRegistrationFailure("Failed registering device"));
        }
    }

    public void isDeviceRegistered() {
        if (!isServiceBound()) {
            throw new UpdateServiceNotBoundException("Need to bind service before calling isDeviceRegistered");
        }

        try {
            Messenger responder = new Messenger(this);
            Message msg = DeviceRegistrationContract.RegistrationStatusRequest.buildMessage(responder);

            Messenger requestor = getRequestMessenger();
            requestor.send(msg);
        } catch (RemoteException e) {
            // Here a failed send only prints the stack trace; onRegistrationStatus is not called.
            e.printStackTrace();
        }
    }

    // service responses
    public abstract void onRegistrationSuccess();

    public abstract void onRegistrationFailure(String errorMessage);

    public abstract void onRegistrationStatus(boolean isDeviceRegistered);

    @Override
    public final void handleMessage(Message msg) {

        // check if this message is valid
        int index = msg.what;
        MessengerConfig.ResponseReason[] reasons = MessengerConfig.ResponseReason.values();

        // Guards the array index; for example, a what of -1 or of values().length is logged and
        // dropped.
        if (index < 0 || index >= reasons.length) {
            Log.e(TAG, "Handler received unknown message. Message processing aborted.");
            return;
        }

        MessengerConfig.ResponseReason reason = reasons[index];
        Log.d(TAG, "Received message " + reason);

        Bundle args = msg.getData();
        switch (reason) {

            case DEVICE_REGISTRATION_SUCCESS:
                onRegistrationSuccess();
                break;

            case DEVICE_REGISTRATION_ERROR:
                // A missing error key throws InvalidUpdatePayloadException out of handleMessage.
                String errorMessage = DeviceRegistrationContract.RegistrationErrorResponse.extractErrorMessage(args);
                onRegistrationFailure(errorMessage);
                break;

            case DEVICE_REGISTRATION_STATUS:
                boolean isDeviceRegistered = DeviceRegistrationContract.RegistrationStatusResponse.parseBundle(args);
                onRegistrationStatus(isDeviceRegistered);
                break;

            // Any other valid reason, such as an OS version or download reply, is logged and
            // ignored.
            default:
                Log.e(TAG, "Unknown message " + reason.name());
                break;
        }
    }
}
