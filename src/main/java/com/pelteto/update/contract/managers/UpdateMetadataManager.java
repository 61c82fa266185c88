/*
 * Client-side base class that asks the bound update service which OS updates exist. getOsUpdates
 * sends a MetadataRequest whose replyTo wraps this handler, and handleMessage turns the reply into
 * one of three abstract callbacks. It follows the same bind check, send and error-posting steps as
 * UpdateInstallationManager, but its error callback carries no update id.
 */
package com.pelteto.update.contract.managers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.pelteto.update.contract.MessengerConfig;
import com.pelteto.update.contract.exceptions.UpdateServiceNotBoundException;
import com.pelteto.update.contract.models.UpdatePackage;

import java.util.List;

public abstract class UpdateMetadataManager extends AbstractManager {

    private final String TAG = UpdateMetadataManager.class.getSimpleName();

    public UpdateMetadataManager() {
        super();
    }

    public abstract void onUpToDate();

    public abstract void onOsUpdates(List<UpdatePackage> packages);

    public abstract void onError(String errorMessage);

    /**
     * useCache is sent as the request's allow-cache flag. A failed send is logged and reported
     * through onError.
     */
    public void getOsUpdates(boolean useCache) throws UpdateServiceNotBoundException {
        if (!isServiceBound()) {
            throw new UpdateServiceNotBoundException("Need to bind service before requesting updates");
        }
        try {
            Messenger replyMessenger = new Messenger(this);
            Message message = UpdateMetadataContract.MetadataRequest.buildMessage(replyMessenger, useCache);
            Messenger requestMessenger = getRequestMessenger();
            requestMessenger.send(message);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed requesting update metadata", e);
            // Posted to this handler's queue so a send failure reaches onError the same way as a
            // GET_UPDATES_ERROR reply.
            post(() -> onError("Failed requesting update metadata"));
        }
    }

    /**
     * Same ordinal range guard as the installation manager; installation reasons such as
     * INSTALL_UPDATE_PROGRESS fall to default here. getData never returns null, so the up-to-date
     * reply without a Bundle still works. A list reply missing its key throws
     * InvalidUpdatePayloadException out of this method before onOsUpdates runs.
     */
    @Override
    public final void handleMessage(Message msg) {
        MessengerConfig.ResponseReason[] reasons = MessengerConfig.ResponseReason.values();
        if (msg.what < 0 || msg.what >= reasons.length) {
            Log.e(TAG, "Update metadata handler received unknown message, processing aborted");
            return;
        }
        MessengerConfig.ResponseReason reason = reasons[msg.what];
        Bundle payload = msg.getData();

        switch (reason) {
            case GET_UPDATES_UP_TO_DATE: {
                onUpToDate();
                break;
            }

            case GET_UPDATES_LIST: {
                // packages can be null if the sender stored a null list under the key, since only
                // the key's presence is checked.
                List<UpdatePackage> packages = UpdateMetadataContract.MetadataListResponse.extractUpdateList(payload);

                onOsUpdates(packages);
                break;
            }

            case GET_UPDATES_ERROR: {
                String err = UpdateMetadataContract.MetadataErrorResponse.extractErrorMessage(payload);

                onError(err);
                break;
            }

            default:
                Log.e(TAG, "Unknown update metadata message " + reason.name());
                break;
        }
    }

}
