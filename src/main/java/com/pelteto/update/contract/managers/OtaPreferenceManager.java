package com.pelteto.update.contract.managers;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.pelteto.update.contract.models.OtaChannel;

/**
 * Sends preference changes to the service. No request defines a response.
 */
public abstract class OtaPreferenceManager extends AbstractManager {

    private final String TAG = OtaPreferenceManager.class.getSimpleName();

    /**
     * Sets the preferred channel for receiving over-the-air (OTA) updates from the remote server.
     *
     * @param channel preferred channel
     * @throws AbstractManager.ServiceNotBoundException if the service is not bound before calling this method.
     * @see OtaChannel
     */
    public void setOtaChannel(OtaChannel channel) throws ServiceNotBoundException {
        // Checked before the message is built, so an unbound call sends nothing.
        if (!this.isServiceBound()) {
            throw new ServiceNotBoundException("Need to bind service first");
        }
        try {
            // This handler is passed as replyTo even though handleMessage handles no replies.
            Messenger responseMessenger = new Messenger(this);
            Message requestMessage = OtaPreferenceContract.ChannelPreferenceRequest.buildMessage(responseMessenger, channel);
            Messenger service = getRequestMessenger();
            service.send(requestMessage);
        } catch (RemoteException e) {
            // A send failure is only logged. The caller is not told that the channel was never
            // sent.
            Log.e(TAG, "Failed setting OTA channel", e);
        }
    }

    /**
     * Sets the preference to allow over-the-air (OTA) updates installation only through Wifi.
     *
     * @param isWifiOnly whether OTA installation should happen only through Wifi or not.
     * @throws AbstractManager.ServiceNotBoundException if the service is not bound before calling this method.
     */
    public void allowWifiOnly(boolean isWifiOnly) throws ServiceNotBoundException {
        if (!this.isServiceBound()) {
            throw new ServiceNotBoundException("Need to bind service first");
        }
        try {
            Messenger responseMessenger = new Messenger(this);
            Message requestMessage = OtaPreferenceContract.WifiPreferenceRequest.buildMessage(responseMessenger, isWifiOnly);
            Messenger service = getRequestMessenger();
            service.send(requestMessage);
        } catch (RemoteException e) {
            // A send failure is only logged. The caller learns nothing about the failure.
            Log.e(TAG, "Failed setting OTA WIFI preference", e);
        }
    }

    /**
     * Every incoming message ends up in this error log, whatever its what code.
     */
    @Override
    public final void handleMessage(Message msg) {
        // no responses are expected for preference requests
        Log.e(TAG, "Unknown OTA preference message " + msg);
    }
}
