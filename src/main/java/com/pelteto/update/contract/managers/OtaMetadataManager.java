package com.pelteto.update.contract.managers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.pelteto.update.contract.MessengerConfig;
import com.pelteto.update.contract.models.OtaPackage;

/**
 * Client-side base class for update queries. Callbacks run on the handler that receives the
 * replies.
 */
public abstract class OtaMetadataManager extends AbstractManager {

    private final String TAG = OtaMetadataManager.class.getSimpleName();

    /**
     * Requests the available over-the-air (OTA) update package from the remote server.
     * Requires that the Service is bound.
     *
     * @throws AbstractManager.ServiceNotBoundException if the service is not bound before calling this method.
     */
    public void getOtas() throws ServiceNotBoundException {
        // Rejects the call before building a message when the service is unbound.
        if (!this.isServiceBound()) {
            throw new ServiceNotBoundException("Need to bind service before calling getPackages");
        }
        try {
            // Passing this handler as replyTo routes the service's answer to handleMessage.
            Messenger responseMessenger = new Messenger(this);
            Message requestMessage = OtaMetadataContract.OtaMetadataRequest.buildMessage(responseMessenger);
            Messenger service = getRequestMessenger();
            service.send(requestMessage);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed requesting OTAs", e);
            post(() -> onFailure("Failed requesting OTAs"));
        }
    }

    /**
     * Called when receiving an OTA metadata response message from the remote server.
     *
     * @param otaPackage available over-the-air update package from the remote server.
     */
    public abstract void onReceive(OtaPackage otaPackage);

    /**
     * Called when receiving an up-to-date response message from the remote server.
     */
    public abstract void onUpToDate();

    /**
     * Called when receiving an error response message from the remote server.
     *
     * @param message error message.
     */
    public abstract void onFailure(String message);

    /**
     * Called when receiving a response message from the remote server.
     * Parses the response and calls the appropriate method of this client.
     *
     * @param msg message containing the received response. Must not be null.
     */
    @Override
    public final void handleMessage(Message msg) {
        MessengerConfig.ResponseReason[] values = MessengerConfig.ResponseReason.values();

        // Guards the index into values(). Any what outside that range would throw
        // ArrayIndexOutOfBoundsException.
        if (msg.what >= 0 && msg.what < values.length) {
            MessengerConfig.ResponseReason reason = values[msg.what];
            Log.d(TAG, "Received message " + reason);
            Bundle bundle = msg.getData();

            switch (reason) {
                case GET_OTA_RESULT:
                    // InvalidPayloadException must be unchecked, since handleMessage declares
                    // nothing. A missing payload propagates to the handler's looper.
                    OtaPackage otaPackage = OtaMetadataContract.OtaMetadataResponse.extractOtaList(bundle);
                    onReceive(otaPackage);
                    break;
                case GET_OTA_UP_TO_DATE:
                    onUpToDate();
                    break;
                case GET_OTA_ERROR:
                    String error = OtaMetadataContract.MetadataErrorResponse.extractErrorMessage(bundle);
                    onFailure(error);
                    break;
                // Any other reason is logged at verbose level and otherwise ignored.
                default:
                    Log.v(TAG, "Unknown OTA metadata message " + reason.name());
                    break;
            }

        } else {
            Log.e(TAG, "OTA metadata handler received unknown message, processing aborted");
        }
    }
}
