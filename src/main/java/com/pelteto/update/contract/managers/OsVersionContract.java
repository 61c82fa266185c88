/*
 * Messages for asking the update service for the OS version string and for its result or error
 * reply. The request has no payload. Each reply class has a builder used by the service and an
 * extract method used by the client. The extract methods throw InvalidUpdatePayloadException when
 * the bundle or its key is absent.
 */
package com.pelteto.update.contract.managers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.pelteto.update.contract.MessengerConfig;
import com.pelteto.update.contract.exceptions.InvalidUpdatePayloadException;

public class OsVersionContract {

    public static class OsVersionRequest {

        /**
         * No Bundle is set; the request consists only of the reason code and the replyTo
         * Messenger.
         */
        public static Message buildMessage(Messenger responder) {
            Message result = Message.obtain(null, MessengerConfig.RequestReason.GET_OS_VERSION.ordinal());
            result.replyTo = responder;
            return result;
        }
    }

    public static class OsVersionResultResponse {

        // Payload parameters
        private final static String ARGUMENT_OS_VERSION_RESULT = "os_version_result";

        /**
         * Reply built by the service and sent to the request's replyTo; the version string may be
         * null, and the key is still stored.
         */
        public static Message buildMessage(String currentOsVersion) {
            Bundle payload = new Bundle();
            payload.putString(ARGUMENT_OS_VERSION_RESULT, currentOsVersion);

            Message result = Message.obtain(null, MessengerConfig.ResponseReason.GET_OS_VERSION_RESULT.ordinal());
            result.setData(payload);

            return result;
        }

        /**
         * The key check makes a malformed reply throw instead of passing null on as a version.
         */
        public static String extractOsVersion(Bundle payload) throws InvalidUpdatePayloadException {
            if (payload == null || !payload.containsKey(ARGUMENT_OS_VERSION_RESULT)) {
                throw new InvalidUpdatePayloadException("OS version result is missing");
            }
            return payload.getString(ARGUMENT_OS_VERSION_RESULT);
        }
    }

    public static class OsVersionErrorResponse {

        // Payload parameters
        private final static String ARGUMENT_OS_VERSION_ERROR = "os_version_error";

        /**
         * Uses its own key, so a result bundle passed here would throw rather than be read as an
         * error.
         */
        public static Message buildMessage(String errorMessage) {
            Bundle payload = new Bundle();
            payload.putString(ARGUMENT_OS_VERSION_ERROR, errorMessage);

            Message result = Message.obtain(null, MessengerConfig.ResponseReason.GET_OS_VERSION_ERROR.ordinal());
            result.setData(payload);

            return result;
        }

        /**
         * Returns the stored text, which is null only if the service stored null.
         */
        public static String extractErrorMessage(Bundle payload) throws InvalidUpdatePayloadException {
            if (payload == null || !payload.containsKey(ARGUMENT_OS_VERSION_ERROR)) {
                throw new InvalidUpdatePayloadException("OS version error is missing");
            }
            return payload.getString(ARGUMENT_OS_VERSION_ERROR);
        }
    }
}
