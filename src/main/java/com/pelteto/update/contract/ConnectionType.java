/*
 * Encodes and decodes the request that sets whether the update service may use only Wi-Fi.
 * buildMessage stores the flag under one key with the caller's reply Messenger, and parseBundle
 * reads it back on the receiving side.
 */
package com.pelteto.update.contract;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

public class ConnectionType {

    public static class Request {

        private static final String BUNDLE_ONLY_WIFI_ALLOWED = "only_wifi";

        public static Message buildMessage(Messenger reply, boolean onlyWifiAllowed) {
            Message msg = Message.obtain(null, MessengerConfig.RequestReason.CHANGE_CONNECTION_PREFERENCE.ordinal());
            msg.setData(wrapBundle(onlyWifiAllowed));
            msg.replyTo = reply;
            return msg;
        }

        private static Bundle wrapBundle(boolean onlyWifiAllowed) {
            Bundle data = new Bundle();
            data.putBoolean(BUNDLE_ONLY_WIFI_ALLOWED, onlyWifiAllowed);
            return data;
        }

        /**
         * Throws when the Bundle is null or lacks the key, so a request sent without data is never
         * read as false.
         */
        public static boolean parseBundle(Bundle payload) throws MessengerConfig.InvalidPayloadException {
            if (null == payload || !payload.containsKey(BUNDLE_ONLY_WIFI_ALLOWED)) {
                throw new MessengerConfig.InvalidPayloadException("Message payload is missing");
            }

            return payload.getBoolean(BUNDLE_ONLY_WIFI_ALLOWED);
        }
    }
}
