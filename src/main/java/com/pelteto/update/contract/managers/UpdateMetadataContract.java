/*
 * Defines the Messenger message format for fetching update metadata. A request carries an
 * allow-cache flag and a replyTo Messenger, and three responses report up to date, a list of
 * UpdatePackage entries, or an error text. As in the installation contract, what holds the ordinal
 * of a MessengerConfig reason. Each extract method throws InvalidUpdatePayloadException when the
 * Bundle or its key is absent.
 */
package com.pelteto.update.contract.managers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.pelteto.update.contract.MessengerConfig;
import com.pelteto.update.contract.exceptions.InvalidUpdatePayloadException;
import com.pelteto.update.contract.models.UpdatePackage;

import java.util.LinkedList;
import java.util.List;

public class UpdateMetadataContract {

    public static class MetadataRequest {

        private static final String ARGUMENT_UPDATE_METADATA_ALLOW_CACHE = "update_metadata_allow_cache";

        public static Message buildMessage(Messenger replyHandler, boolean allowCache) {
            Bundle payload = new Bundle();
            payload.putBoolean(ARGUMENT_UPDATE_METADATA_ALLOW_CACHE, allowCache);

            Message message = Message.obtain(null, MessengerConfig.RequestReason.GET_UPDATES.ordinal());
            message.setData(payload);
            message.replyTo = replyHandler;

            return message;
        }

        public static boolean extractAllowCache(Bundle payload) throws InvalidUpdatePayloadException {
            // getBoolean would give false for a missing key, so the explicit check keeps a
            // malformed request from being read as false.
            if (payload == null || !payload.containsKey(ARGUMENT_UPDATE_METADATA_ALLOW_CACHE)) {
                throw new InvalidUpdatePayloadException("Message payload is missing");
            }
            return payload.getBoolean(ARGUMENT_UPDATE_METADATA_ALLOW_CACHE);
        }

    }

    public static class MetadataUpToDateResponse {

        /**
         * No Bundle is attached; the what code alone signals the result, and the manager's
         * up-to-date branch reads no payload.
         */
        public static Message buildMessage() {
            return Message.obtain(null, MessengerConfig.ResponseReason.GET_UPDATES_UP_TO_DATE.ordinal());
        }

    }

    public static class MetadataListResponse {

        private static final String ARGUMENT_UPDATE_METADATA_LIST = "update_metadata_list";

        public static Message buildMessage(LinkedList<UpdatePackage> updatePackages) {
            Bundle payload = new Bundle();
            // Stored with putSerializable, so the list and every UpdatePackage in it are
            // serialized when the Bundle is parcelled; LinkedList itself is Serializable, which is
            // why the parameter is not a plain List.
            payload.putSerializable(ARGUMENT_UPDATE_METADATA_LIST, updatePackages);

            Message message = Message.obtain(null, MessengerConfig.ResponseReason.GET_UPDATES_LIST.ordinal());
            message.setData(payload);

            return message;
        }

        /**
         * The cast is unchecked: a list of another element type passes here and fails only when an
         * element is used as an UpdatePackage, while a value that is not a List throws
         * ClassCastException at this return.
         */
        @SuppressWarnings("unchecked")
        public static List<UpdatePackage> extractUpdateList(Bundle payload) throws InvalidUpdatePayloadException {
            if (payload == null || !payload.containsKey(ARGUMENT_UPDATE_METADATA_LIST)) {
                throw new InvalidUpdatePayloadException("Message payload is missing");
            }
            return (List<UpdatePackage>) payload.getSerializable(ARGUMENT_UPDATE_METADATA_LIST);
        }

    }

    public static class MetadataErrorResponse {

        private static final String ARGUMENT_METADATA_ERROR_MESSAGE = "metadata_error_message";

        public static Message buildMessage(String errorMsg) {
            Bundle payload = new Bundle();
            payload.putString(ARGUMENT_METADATA_ERROR_MESSAGE, errorMsg);

            Message message = Message.obtain(null, MessengerConfig.ResponseReason.GET_UPDATES_ERROR.ordinal());
            message.setData(payload);

            return message;
        }

        public static String extractErrorMessage(Bundle payload) throws InvalidUpdatePayloadException {
            if (payload == null || !payload.containsKey(ARGUMENT_METADATA_ERROR_MESSAGE)) {
                throw new InvalidUpdatePayloadException("Message payload is missing");
            }
            return payload.getString(ARGUMENT_METADATA_ERROR_MESSAGE);
        }

    }

}
