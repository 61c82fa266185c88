/*
 * Defines the Bundle-based message format for installing an update over Android Messenger: one
 * request and three response kinds. Each nested class pairs a buildMessage factory with extract
 * readers that share its private key strings. A Message's what field holds the ordinal of a
 * MessengerConfig request or response reason, so both ends must keep the same enum order. The
 * request carries a replyTo Messenger, while the response builders set none. Each extract method
 * throws InvalidUpdatePayloadException for a null Bundle or an absent key, so a reader fails at
 * once instead of getting a default value.
 */
package com.pelteto.update.contract.managers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.pelteto.update.contract.MessengerConfig;
import com.pelteto.update.contract.exceptions.InvalidUpdatePayloadException;

public class UpdateInstallationContract {

    public static class InstallationRequest {

        /**
         * Key shared by buildMessage and extractUpdateId below; each nested class keeps its own
         * copy of the same string, so changing one copy breaks only that message kind.
         */
        private static final String ARGUMENT_INSTALL_UPDATE_ID = "install_update_id";

        public static Message buildMessage(Messenger replyHandler, String installUpdateId) {
            Bundle payload = new Bundle();
            payload.putString(ARGUMENT_INSTALL_UPDATE_ID, installUpdateId);

            // Message.obtain takes a Message from the global pool with no target handler, since
            // the caller sends it through a Messenger; what is the enum ordinal, so reordering
            // RequestReason changes the code the receiver decodes.
            Message message = Message.obtain(null, MessengerConfig.RequestReason.INSTALL_UPDATE.ordinal());
            message.setData(payload);
            // Only the request builders set replyTo, which carries the caller's Messenger across
            // with the request.
            message.replyTo = replyHandler;

            return message;
        }

        public static String extractUpdateId(Bundle payload) throws InvalidUpdatePayloadException {
            // containsKey is true even when the stored value is null, so a request built with a
            // null id passes this check and returns null rather than throwing.
            if (payload == null || !payload.containsKey(ARGUMENT_INSTALL_UPDATE_ID)) {
                throw new InvalidUpdatePayloadException("Update ID is missing for installation");
            }
            return payload.getString(ARGUMENT_INSTALL_UPDATE_ID);
        }

    }

    public static class InstallationProgressResponse {

        private static final String ARGUMENT_INSTALL_UPDATE_ID = "install_update_id";
        private static final String ARGUMENT_INSTALL_STEP = "install_step";
        private static final String ARGUMENT_INSTALL_PROGRESS = "install_progress";

        /**
         * step and progress are stored as given, with no range check, so a step of 2 and progress
         * of 40 read back as exactly 2 and 40.
         */
        public static Message buildMessage(String installUpdateId, int step, int progress) {
            Bundle payload = new Bundle();
            payload.putString(ARGUMENT_INSTALL_UPDATE_ID, installUpdateId);
            payload.putInt(ARGUMENT_INSTALL_STEP, step);
            payload.putInt(ARGUMENT_INSTALL_PROGRESS, progress);

            Message message = Message.obtain(null, MessengerConfig.ResponseReason.INSTALL_UPDATE_PROGRESS.ordinal());
            message.setData(payload);

            return message;
        }

        public static String extractUpdateId(Bundle payload) throws InvalidUpdatePayloadException {
            if (payload == null || !payload.containsKey(ARGUMENT_INSTALL_UPDATE_ID)) {
                throw new InvalidUpdatePayloadException("Update ID is missing for installation");
            }
            return payload.getString(ARGUMENT_INSTALL_UPDATE_ID);
        }

        public static int extractInstallationStep(Bundle payload) throws InvalidUpdatePayloadException {
            // getInt would return 0 for a missing key, which looks the same as a real step 0, so
            // absence is checked first.
            if (payload == null || !payload.containsKey(ARGUMENT_INSTALL_STEP)) {
                throw new InvalidUpdatePayloadException("Message payload is missing");
            }
            return payload.getInt(ARGUMENT_INSTALL_STEP);
        }

        public static int extractInstallationProgress(Bundle payload) throws InvalidUpdatePayloadException {
            if (payload == null || !payload.containsKey(ARGUMENT_INSTALL_PROGRESS)) {
                throw new InvalidUpdatePayloadException("Message payload is missing");
            }
            return payload.getInt(ARGUMENT_INSTALL_PROGRESS);
        }

    }

    public static class InstallationRebootResponse {

        private static final String ARGUMENT_INSTALL_UPDATE_ID = "install_update_id";

        public static Message buildMessage(String installUpdateId) {
            Bundle payload = new Bundle();
            payload.putString(ARGUMENT_INSTALL_UPDATE_ID, installUpdateId);

            // Only the update id travels; the INSTALL_UPDATE_REBOOT_REQUIRED code in what is
            // itself the signal.
            Message message = Message.obtain(null, MessengerConfig.ResponseReason.INSTALL_UPDATE_REBOOT_REQUIRED.ordinal());
            message.setData(payload);

            return message;
        }

        public static String extractUpdateId(Bundle payload) throws InvalidUpdatePayloadException {
            if (payload == null || !payload.containsKey(ARGUMENT_INSTALL_UPDATE_ID)) {
                throw new InvalidUpdatePayloadException("Update ID is missing for installation");
            }
            return payload.getString(ARGUMENT_INSTALL_UPDATE_ID);
        }

    }

    public static class InstallationErrorResponse {

        private static final String ARGUMENT_INSTALL_UPDATE_ID = "install_update_id";
        private static final String ARGUMENT_INSTALL_ERROR_MESSAGE = "install_error_message";

        public static Message buildMessage(String installUpdateId, String error) {
            Bundle payload = new Bundle();
            payload.putString(ARGUMENT_INSTALL_UPDATE_ID, installUpdateId);
            payload.putString(ARGUMENT_INSTALL_ERROR_MESSAGE, error);

            Message message = Message.obtain(null, MessengerConfig.ResponseReason.INSTALL_UPDATE_ERROR.ordinal());
            message.setData(payload);

            return message;
        }

        public static String extractUpdateId(Bundle payload) throws InvalidUpdatePayloadException {
            if (payload == null || !payload.containsKey(ARGUMENT_INSTALL_UPDATE_ID)) {
                throw new InvalidUpdatePayloadException("Update ID is missing for installation");
            }
            return payload.getString(ARGUMENT_INSTALL_UPDATE_ID);
        }

        /**
         * Checked apart from the id; UpdateInstallationManager reads both, and either one missing
         * ends handling of that message with an exception.
         */
        public static String extractErrorMessage(Bundle payload) throws InvalidUpdatePayloadException {
            if (payload == null || !payload.containsKey(ARGUMENT_INSTALL_ERROR_MESSAGE)) {
                throw new InvalidUpdatePayloadException("Installation error is missing");
            }
            return payload.getString(ARGUMENT_INSTALL_ERROR_MESSAGE);
        }

    }

}
