/*
 * Messages for downloading an update between client and update service: one request carrying an
 * update id, then progress, success or error replies. Each reply repeats the id, so a client can
 * tell concurrent downloads apart. Every class declares its own copy of the "download_update_id"
 * key; these copies must stay equal, or the other side's extract methods throw. Each extract
 * method checks the bundle and the key before reading.
 */
package com.pelteto.update.contract.managers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.pelteto.update.contract.MessengerConfig;
import com.pelteto.update.contract.exceptions.InvalidUpdatePayloadException;

public class UpdateDownloadContract {

    public static class DownloadRequest {

        // Payload parameters
        private final static String ARGUMENT_DOWNLOAD_UPDATE_ID = "download_update_id";

        /**
         * The update id is the only payload; the service answers to replyTo, possibly with several
         * progress messages before a success or error.
         */
        public static Message buildMessage(Messenger responder, String updateId) {
            Bundle payload = new Bundle();
            payload.putString(ARGUMENT_DOWNLOAD_UPDATE_ID, updateId);

            Message result = Message.obtain(null, MessengerConfig.RequestReason.DOWNLOAD_UPDATE.ordinal());
            result.setData(payload);
            result.replyTo = responder;

            return result;
        }

        /**
         * Service-side reader; a null bundle or a missing id throws InvalidUpdatePayloadException.
         */
        public static String extractUpdateId(Bundle payload) throws InvalidUpdatePayloadException {
            if (payload == null || !payload.containsKey(ARGUMENT_DOWNLOAD_UPDATE_ID)) {
                throw new InvalidUpdatePayloadException("Update ID is missing for download");
            }
            return payload.getString(ARGUMENT_DOWNLOAD_UPDATE_ID);
        }
    }

    public static class DownloadProgressResponse {

        // Payload parameters
        private final static String ARGUMENT_DOWNLOAD_UPDATE_ID = "download_update_id";
        private final static String ARGUMENT_DOWNLOAD_PROGRESS = "download_progress";

        /**
         * The progress value is stored as given; no range is enforced here.
         */
        public static Message buildMessage(String updateId, int progress) {
            Bundle payload = new Bundle();
            payload.putString(ARGUMENT_DOWNLOAD_UPDATE_ID, updateId);
            payload.putInt(ARGUMENT_DOWNLOAD_PROGRESS, progress);

            Message result = Message.obtain(null, MessengerConfig.ResponseReason.DOWNLOAD_UPDATE_PROGRESS.ordinal());
            result.setData(payload);

            return result;
        }

        /**
         * Reads the same key that DownloadRequest writes, so the id flows through unchanged from
         * request to every reply.
         */
        public static String extractUpdateId(Bundle payload) throws InvalidUpdatePayloadException {
            if (payload == null || !payload.containsKey(ARGUMENT_DOWNLOAD_UPDATE_ID)) {
                throw new InvalidUpdatePayloadException("Update ID is missing for download");
            }
            return payload.getString(ARGUMENT_DOWNLOAD_UPDATE_ID);
        }

        /**
         * The key check is needed because getInt would return 0 for a missing key, which looks
         * like real progress.
         */
        public static int extractDownloadProgress(Bundle payload) throws InvalidUpdatePayloadException {
            if (payload == null || !payload.containsKey(ARGUMENT_DOWNLOAD_PROGRESS)) {
                throw new InvalidUpdatePayloadException("Download progress is missing in message payload");
            }
            return payload.getInt(ARGUMENT_DOWNLOAD_PROGRESS);
        }
    }

    public static class DownloadSuccessResponse {

        // Payload parameters
        private final static String ARGUMENT_DOWNLOAD_UPDATE_ID = "download_update_id";

        /**
         * The final reply for a successful download; it carries only the id.
         */
        public static Message buildMessage(String updateId) {
            Bundle payload = new Bundle();
            payload.putString(ARGUMENT_DOWNLOAD_UPDATE_ID, updateId);

            Message result = Message.obtain(null, MessengerConfig.ResponseReason.DOWNLOAD_UPDATE_SUCCESS.ordinal());
            result.setData(payload);

            return result;
        }

        public static String extractUpdateId(Bundle payload) throws InvalidUpdatePayloadException {
            if (payload == null || !payload.containsKey(ARGUMENT_DOWNLOAD_UPDATE_ID)) {
                throw new InvalidUpdatePayloadException("Update ID is missing for download");
            }
            return payload.getString(ARGUMENT_DOWNLOAD_UPDATE_ID);
        }
    }

    public static class DownloadErrorResponse {

        // Payload parameters
        private final static String ARGUMENT_DOWNLOAD_UPDATE_ID = "download_update_id";
        private final static String ARGUMENT_DOWNLOAD_ERROR_MESSAGE = "download_error_message";

        /**
         * Both the id and the error text go in one bundle, and each is read by its own extract
         * method below.
         */
        public static Message buildMessage(String updateId, String error) {
            Bundle payload = new Bundle();
            payload.putString(ARGUMENT_DOWNLOAD_UPDATE_ID, updateId);
            payload.putString(ARGUMENT_DOWNLOAD_ERROR_MESSAGE, error);

            Message result = Message.obtain(null, MessengerConfig.ResponseReason.DOWNLOAD_UPDATE_ERROR.ordinal());
            result.setData(payload);

            return result;
        }

        /**
         * Throws when the id is missing, even if the error text is present.
         */
        public static String extractUpdateId(Bundle payload) throws InvalidUpdatePayloadException {
            if (payload == null || !payload.containsKey(ARGUMENT_DOWNLOAD_UPDATE_ID)) {
                throw new InvalidUpdatePayloadException("Update ID is missing for download");
            }
            return payload.getString(ARGUMENT_DOWNLOAD_UPDATE_ID);
        }

        /**
         * Throws when the error text is missing, even if the id is present.
         */
        public static String extractErrorMessage(Bundle payload) throws InvalidUpdatePayloadException {
            if (payload == null || !payload.containsKey(ARGUMENT_DOWNLOAD_ERROR_MESSAGE)) {
                throw new InvalidUpdatePayloadException("Download error is missing");
            }
            return payload.getString(ARGUMENT_DOWNLOAD_ERROR_MESSAGE);
        }
    }
}
