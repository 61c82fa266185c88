/*
 * Client-side base class that starts an update installation and receives its outcome.
 * installUpdate sends an InstallationRequest whose replyTo wraps this handler, and handleMessage
 * decodes replies into the three abstract callbacks a subclass implements. The service must
 * already be bound, as checked through isServiceBound and getRequestMessenger from
 * AbstractManager. A failed send becomes an onError callback posted to this handler, so subclasses
 * see send failures and service errors through the same method.
 */
package com.pelteto.update.contract.managers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.pelteto.update.contract.MessengerConfig;
import com.pelteto.update.contract.exceptions.UpdateServiceNotBoundException;

public abstract class UpdateInstallationManager extends AbstractManager {

    private final String TAG = UpdateInstallationManager.class.getSimpleName();

    public UpdateInstallationManager() {
        super();
    }

    public abstract void onInstallationProgress(String updateId, int step, int progress);

    public abstract void onRebootRequired(String updateId);

    public abstract void onError(String updateId, String errorMessage);

    public void installUpdate(String updateId) throws UpdateServiceNotBoundException {
        // Throws before building anything, so no pooled Message is taken while unbound.
        if (!isServiceBound()) {
            throw new UpdateServiceNotBoundException("Need to bind service before calling getPackages");
        }
        try {
            // Wrapping this handler makes replies arrive in handleMessage below.
            Messenger replyMessenger = new Messenger(this);
            Message message = UpdateInstallationContract.InstallationRequest.buildMessage(replyMessenger, updateId);
            Messenger requestMessenger = getRequestMessenger();
            requestMessenger.send(message);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed installing update", e);
            // Posted rather than called directly, so onError runs later from this handler's queue,
            // the same way as an INSTALL_UPDATE_ERROR reply.
            post(() -> onError(updateId, "Failed installing update"));
        }
    }

    /**
     * Maps msg.what back to a ResponseReason by ordinal; a negative or too-large what is logged
     * and dropped before indexing. Metadata reasons such as GET_UPDATES_LIST fall to default. An
     * InvalidUpdatePayloadException from an extract call is not caught here and skips the
     * callback. The method is final, so subclasses only receive decoded callbacks.
     */
    @Override
    public final void handleMessage(Message msg) {
        MessengerConfig.ResponseReason[] reasons = MessengerConfig.ResponseReason.values();
        if (msg.what < 0 || msg.what >= reasons.length) {
            Log.e(TAG, "OTA installation handler received unknown message, processing aborted");
            return;
        }
        MessengerConfig.ResponseReason reason = reasons[msg.what];
        Bundle payload = msg.getData();

        switch (reason) {
            case INSTALL_UPDATE_PROGRESS: {
                String updateId = UpdateInstallationContract.InstallationProgressResponse.extractUpdateId(payload);
                int step = UpdateInstallationContract.InstallationProgressResponse.extractInstallationStep(payload);
                int progress = UpdateInstallationContract.InstallationProgressResponse.extractInstallationProgress(payload);

                onInstallationProgress(updateId, step, progress);
                break;
            }

            case INSTALL_UPDATE_REBOOT_REQUIRED: {
                String updateId = UpdateInstallationContract.InstallationRebootResponse.extractUpdateId(payload);

                onRebootRequired(updateId);
                break;
            }

            case INSTALL_UPDATE_ERROR: {
                String updateId = UpdateInstallationContract.InstallationErrorResponse.extractUpdateId(payload);
                String errorMessage = UpdateInstallationContract.InstallationErrorResponse.extractErrorMessage(payload);

                onError(updateId, errorMessage);
                break;
            }

            default:
                Log.e(TAG, "Unknown OTA installation message " + reason.name());
                break;
        }
    }

}
