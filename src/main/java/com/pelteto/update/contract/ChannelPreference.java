/*
 * Builds and reads the request that changes the update service's channel preference: buildMessage
 * stores an int under one Bundle key and attaches the caller's reply Messenger, and parseBundle
 * reads it back and throws if the key is absent.
 */
package com.pelteto.update.contract;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

public class ChannelPreference {

    public static class Request {

        private static final String BUNDLE_CHANNEL_PREFERENCE = "channel_preference";

        public static Message buildMessage(Messenger reply, int channel) {
            // The what code is the enum constant's position, so both processes must share the same
            // RequestReason order.
            Message msg = Message.obtain(null, MessengerConfig.RequestReason.CHANGE_CHANNEL_PREFERENCE.ordinal());
            msg.setData(wrapBundle(channel));
            msg.replyTo = reply;
            return msg;
        }

        private static Bundle wrapBundle(int channel) {
            Bundle data = new Bundle();
            data.putInt(BUNDLE_CHANNEL_PREFERENCE, channel);
            return data;
        }

        public static int parseBundle(Bundle payload) throws MessengerConfig.InvalidPayloadException {
            if (null == payload || !payload.containsKey(BUNDLE_CHANNEL_PREFERENCE)) {
                throw new MessengerConfig.InvalidPayloadException("Message payload is missing");
            }

            return payload.getInt(BUNDLE_CHANNEL_PREFERENCE);
        }
    }
}
