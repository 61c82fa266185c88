/*
 * Builds and reads the messages for installing an OTA package, following the same pattern as the
 * download messages. There is a request carrying the package and a reply Messenger, plus progress,
 * error and reboot responses. Each buildMessage sets msg.what to an enum ordinal. Each parseBundle
 * reads its one key back, or throws InvalidPayloadException when the bundle or key is absent.
 */
package com.pelteto.update.contract.managers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.pelteto.update.contract.MessengerConfig;
import com.pelteto.update.contract.models.OtaPackage;

public class OtaInstallationContract {

    public static class InstallationRequest {

        private static final String BUNDLE_OTA_PACKAGE = "ota_package";

        public static Message buildMessage(Messenger responseMessenger, OtaPackage otaPackage) {
            // The INSTALL_OTA ordinal is the only thing that tells an install request from a
            // download request, because both bundles use the ota_package key.
            Message msg = Message.obtain(null, MessengerConfig.RequestReason.INSTALL_OTA.ordinal());

            msg.setData(wrapBundle(otaPackage));
            msg.replyTo = responseMessenger;
            return msg;
        }

        private static Bundle wrapBundle(OtaPackage otaPackage) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(BUNDLE_OTA_PACKAGE, otaPackage);
            return bundle;
        }

        public static OtaPackage parseBundle(Bundle bundle) throws MessengerConfig.InvalidPayloadException {
            if (bundle != null && bundle.containsKey(BUNDLE_OTA_PACKAGE)) {
                return (OtaPackage) bundle.getSerializable(BUNDLE_OTA_PACKAGE);
            } else {
                throw new MessengerConfig.InvalidPayloadException("Message payload is missing");
            }
        }
    }

    public static class InstallationProgressResponse {

        /**
         * This key differs from the download progress key, so an install progress bundle passed to
         * the download parser throws InvalidPayloadException instead of returning a value.
         */
        private static final String BUNDLE_INSTALL_PROGRESS = "ota_install_progress";

        public static Message buildMessage(int percentage) {
            Message msg = Message.obtain(null, MessengerConfig.ResponseReason.INSTALL_OTA_PROGRESS.ordinal());

            msg.setData(wrapBundle(percentage));
            return msg;
        }

        private static Bundle wrapBundle(int percentage) {
            Bundle bundle = new Bundle();
            bundle.putInt(BUNDLE_INSTALL_PROGRESS, percentage);
            return bundle;
        }

        public static int parseBundle(Bundle bundle) throws MessengerConfig.InvalidPayloadException {
            // The int is returned unchecked, so callers get no clamping to the range 0 to 100.
            if (bundle != null && bundle.containsKey(BUNDLE_INSTALL_PROGRESS)) {
                return bundle.getInt(BUNDLE_INSTALL_PROGRESS);
            } else {
                throw new MessengerConfig.InvalidPayloadException("Message payload is missing");
            }
        }
    }

    public static class InstallationErrorResponse {

        private static final String BUNDLE_ERROR_MESSAGE = "install_error_message";

        /**
         * No replyTo is set, because responses travel back over the Messenger taken from the
         * request.
         */
        public static Message buildMessage(String errorMessage) {
            Message msg = Message.obtain(null, MessengerConfig.ResponseReason.INSTALL_OTA_ERROR.ordinal());

            msg.setData(wrapBundle(errorMessage));
            return msg;
        }

        private static Bundle wrapBundle(String errorMessage) {
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_ERROR_MESSAGE, errorMessage);
            return bundle;
        }

        public static String parseBundle(Bundle bundle) throws MessengerConfig.InvalidPayloadException {
            if (bundle != null && bundle.containsKey(BUNDLE_ERROR_MESSAGE)) {
                return bundle.getString(BUNDLE_ERROR_MESSAGE);
            } else {
                throw new MessengerConfig.InvalidPayloadException("Message payload is missing");
            }
        }
    }

    public static class InstallationRebootResponse {

        public static Message buildMessage() {
            // The reboot response carries no bundle, so the receiver acts on msg.what alone and
            // has no parseBundle to call; msg.getData() yields an empty Bundle for it.
            return Message.obtain(null, MessengerConfig.ResponseReason.INSTALL_OTA_REBOOT.ordinal());
        }
    }
}
