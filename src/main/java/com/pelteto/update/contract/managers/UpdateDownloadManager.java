/*
 * Client-side manager that asks the bound update service to download one update and relays its
 * replies. downloadUpdate sends the update id with this Handler as replyTo. handleMessage turns
 * progress, success and error replies into the three abstract callbacks, each keyed by update id.
 * A failed send is reported through onError just like an error from the service.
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

public abstract class UpdateDownloadManager extends AbstractManager {

    private final String TAG = UpdateDownloadManager.class.getSimpleName();

    /**
     * Throws UpdateServiceNotBoundException before reading updatePackage; a null updatePackage
     * would then throw NullPointerException when its id is read.
     */
    public void downloadUpdate(UpdatePackage updatePackage) throws UpdateServiceNotBoundException {

        if (!isServiceBound()) {
            throw new UpdateServiceNotBoundException("Need to bind service before calling this method");
        }

        try {
            final Messenger responder = new Messenger(this);
            Message msg = UpdateDownloadContract.DownloadRequest.buildMessage(responder, updatePackage.getUpdateId());

            Messenger requestor = getRequestMessenger();
            requestor.send(msg);
        } catch (RemoteException e) {
            // A failed send is logged and reported through onError on this Handler's thread.
            Log.e(TAG, "Failed requesting update download", e);
            // The posted lambda reads the id again when it runs, so the callback gets the
            // package's id at that later time.
            post(() -> onError(updatePackage.getUpdateId(), "Failed requesting update download"));
        }
    }

    public abstract void onDownloadProgress(String updateId, int progress);

    public abstract void onDownloadFinished(String updateId);

    public abstract void onError(String updateId, String error);

    @Override
    public final void handleMessage(Message msg) {
        // Maps msg.what to a ResponseReason by ordinal; for example, ordinal 5 maps to
        // DOWNLOAD_UPDATE_PROGRESS.
        MessengerConfig.ResponseReason[] reasons = MessengerConfig.ResponseReason.values();
        int index = msg.what;

        // Out-of-range codes are logged and dropped without calling any callback.
        if (index < 0 || index >= reasons.length) {
            Log.e(TAG, "OTA download handler received unknown message, processing aborted");
            return;
        }

        MessengerConfig.ResponseReason reason = reasons[index];
        Bundle payload = msg.getData();

        switch (reason) {
            case DOWNLOAD_UPDATE_PROGRESS:
                // Both values are read before the callback, so a malformed payload throws and
                // onDownloadProgress is not called.
                String updateId = UpdateDownloadContract.DownloadProgressResponse.extractUpdateId(payload);
                int progress = UpdateDownloadContract.DownloadProgressResponse.extractDownloadProgress(payload);
                onDownloadProgress(updateId, progress);
                break;

            case DOWNLOAD_UPDATE_SUCCESS:
                // Reuses the updateId local declared in the progress case, because all switch
                // cases share one scope.
                updateId = UpdateDownloadContract.DownloadSuccessResponse.extractUpdateId(payload);
                onDownloadFinished(updateId);
                break;

            case DOWNLOAD_UPDATE_ERROR:
                updateId = UpdateDownloadContract.DownloadErrorResponse.extractUpdateId(payload);
                String error = UpdateDownloadContract.DownloadErrorResponse.extractErrorMessage(payload);
                onError(updateId, error);
                break;
            // Other reasons are logged and ignored, including DOWNLOAD_UPDATE_PROGRESS_CHANGED and
            // the OTA download codes.
            default:
                Log.e(TAG, "Unknown OTA download message " + reason.name());
                break;
        }
    }
}
