/*
 * Defines the version-check exchange. The client sends Request with a version string and its reply
 * Messenger. The responses are ResponseUpdateFound, which carries a serialized ImageVersion, and
 * ResponseVersionUpToDate and ResponseVersionError, which carry only their what code. The parse
 * methods throw InvalidPayloadException on a null Bundle or a missing key.
 */
package com.pelteto.update.contract;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

public class GetVersion {

    public static class Request {

        private static final String BUNDLE_VERSION_NUMBER = "version_number";

        public static Message buildMessage(Messenger reply, String versionNumber) {
            // msg.what is the RequestReason ordinal, and replyTo gives the receiver a Messenger to
            // answer on.
            Message msg = Message.obtain(null, MessengerConfig.RequestReason.GET_VERSION.ordinal());
            msg.setData(wrapBundle(versionNumber));
            msg.replyTo = reply;
            return msg;
        }

        private static Bundle wrapBundle(String versionNumber) {
            Bundle data = new Bundle();
            data.putString(BUNDLE_VERSION_NUMBER, versionNumber);
            return data;
        }

        /**
         * A null version string stored by buildMessage still satisfies containsKey, so the result
         * may be null.
         */
        public static String parseBundle(Bundle payload) throws MessengerConfig.InvalidPayloadException {
            if (null == payload || !payload.containsKey(BUNDLE_VERSION_NUMBER)) {
                throw new MessengerConfig.InvalidPayloadException("Message payload is missing");
            }

            return payload.getString(BUNDLE_VERSION_NUMBER);
        }
    }

    public static class ResponseUpdateFound {

        private static final String BUNDLE_IMAGE_VERSION = "image_version";

        public static Message buildMessage(ImageVersion imageVersion) {
            Message msg = Message.obtain(null, MessengerConfig.ResponseReason.GET_VERSION_UPDATE_FOUND.ordinal());
            msg.setData(wrapBundle(imageVersion));
            return msg;
        }

        private static Bundle wrapBundle(ImageVersion result) {
            Bundle data = new Bundle();
            data.putSerializable(BUNDLE_IMAGE_VERSION, result);
            return data;
        }

        /**
         * The cast assumes the key holds an ImageVersion; any other Serializable under this key
         * raises ClassCastException.
         */
        public static ImageVersion parseBundle(Bundle payload) throws MessengerConfig.InvalidPayloadException {
            if (null == payload || !payload.containsKey(BUNDLE_IMAGE_VERSION)) {
                throw new MessengerConfig.InvalidPayloadException("Message payload is missing");
            }

            return (ImageVersion) payload.getSerializable(BUNDLE_IMAGE_VERSION);
        }
    }

    public static class ResponseVersionUpToDate {
        public static Message buildMessage() {
            // Obtained from the Message pool with no data and no replyTo.
            return Message.obtain(null, MessengerConfig.ResponseReason.GET_VERSION_UP_TO_DATE.ordinal());
        }
    }

    public static class ResponseVersionError {
        public static Message buildMessage() {
            return Message.obtain(null, MessengerConfig.ResponseReason.GET_VERSION_ERROR.ordinal());
        }
    }
}
