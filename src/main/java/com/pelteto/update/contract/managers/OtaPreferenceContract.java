/*
 * Builds and reads the two preference-change requests. One sends the OTA channel as the enum
 * constant's name; the other says whether updates may use only Wifi. Each request sets a reply
 * Messenger, although OtaPreferenceManager.handleMessage expects no answer and only logs what
 * arrives.
 */
package com.pelteto.update.contract.managers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.pelteto.update.contract.MessengerConfig;
import com.pelteto.update.contract.models.OtaChannel;

public class OtaPreferenceContract {

    public static class ChannelPreferenceRequest {

        private static final String BUNDLE_CHANNEL_PREFERENCE = "channel_preference";

        public static Message buildMessage(Messenger responseMessenger, OtaChannel channel) {
            Message msg = Message.obtain(null, MessengerConfig.RequestReason.CHANGE_CHANNEL_PREFERENCE.ordinal());
            // The channel travels as its name() string, not as a Serializable. A null channel
            // throws NullPointerException here, and parseBundle hands back the string, not an
            // OtaChannel.
            msg.setData(wrapBundle(channel.name()));
            msg.replyTo = responseMessenger;
            return msg;
        }

        private static Bundle wrapBundle(String channel) {
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_CHANNEL_PREFERENCE, channel);
            return bundle;
        }

        public static String parseBundle(Bundle bundle) throws MessengerConfig.InvalidPayloadException {
            if (bundle != null && bundle.containsKey(BUNDLE_CHANNEL_PREFERENCE)) {
                return bundle.getString(BUNDLE_CHANNEL_PREFERENCE);
            } else {
                throw new MessengerConfig.InvalidPayloadException("Message payload is missing");
            }
        }
    }

    public static class WifiPreferenceRequest {

        private static final String BUNDLE_ONLY_WIFI_ALLOWED = "only_wifi";

        public static Message buildMessage(Messenger responseMessenger, boolean isOnlyWifiAllowed) {
            Message msg = Message.obtain(null, MessengerConfig.RequestReason.CHANGE_WIFI_PREFERENCE.ordinal());
            msg.setData(wrapBundle(isOnlyWifiAllowed));
            msg.replyTo = responseMessenger;
            return msg;
        }

        private static Bundle wrapBundle(boolean isOnlyWifiAllowed) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(BUNDLE_ONLY_WIFI_ALLOWED, isOnlyWifiAllowed);
            return bundle;
        }

        public static boolean parseBundle(Bundle bundle) throws MessengerConfig.InvalidPayloadException {
            // getBoolean alone would return false for a missing key, so containsKey is checked
            // first to tell an absent flag from an explicit false.
            if (bundle != null && bundle.containsKey(BUNDLE_ONLY_WIFI_ALLOWED)) {
                return bundle.getBoolean(BUNDLE_ONLY_WIFI_ALLOWED);
            } else {
                throw new MessengerConfig.InvalidPayloadException("Message payload is missing");
            }
        }
    }
}
