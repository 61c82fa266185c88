/*
 * Builds and reads the Android Message objects exchanged for downloading an OTA package. There is
 * one request, which carries the package and a reply Messenger, and three responses, which carry
 * progress, the finished package or an error text. In each nested class, buildMessage stamps
 * msg.what with an enum ordinal and fills a Bundle through its private wrapBundle. Its parseBundle
 * reads the same key back on the receiving side. Sender and receiver must share both the key
 * strings and the enum order, because nothing else in a message says what type it is.
 */
package com.pelteto.update.contract.managers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.pelteto.update.contract.MessengerConfig;
import com.pelteto.update.contract.models.OtaPackage;

public class OtaDownloadContract {

    public static class DownloadRequest {

        private static final String BUNDLE_OTA_PACKAGE = "ota_package";

        public static Message buildMessage(Messenger responseMessenger, OtaPackage otaPackage) {
            // msg.what is the ordinal of DOWNLOAD_OTA, so adding or reordering RequestReason
            // constants changes the number sent, and both sides must be built from the same enum.
            Message msg = Message.obtain(null, MessengerConfig.RequestReason.DOWNLOAD_OTA.ordinal());

            msg.setData(wrapBundle(otaPackage));
            // Only requests set replyTo, so the receiver has a Messenger to answer through; the
            // response messages below leave it unset.
            msg.replyTo = responseMessenger;
            return msg;
        }

        private static Bundle wrapBundle(OtaPackage otaPackage) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(BUNDLE_OTA_PACKAGE, otaPackage);
            return bundle;
        }

        public static OtaPackage parseBundle(Bundle bundle) throws MessengerConfig.InvalidPayloadException {
            // A null bundle and a missing key both raise InvalidPayloadException, but a value of
            // another type under the key fails the cast with ClassCastException instead.
            if (bundle != null && bundle.containsKey(BUNDLE_OTA_PACKAGE)) {
                return (OtaPackage) bundle.getSerializable(BUNDLE_OTA_PACKAGE);
            } else {
                throw new MessengerConfig.InvalidPayloadException("Message payload is missing");
            }
        }
    }

    public static class DownloadProgressResponse {

        private static final String BUNDLE_DOWNLOAD_PROGRESS = "ota_download_progress";

        /**
         * The percentage is stored exactly as given with no range check, so 150 or -1 reaches
         * parseBundle unchanged.
         */
        public static Message buildMessage(int percentage) {
            Message msg = Message.obtain(null, MessengerConfig.ResponseReason.DOWNLOAD_OTA_PROGRESS.ordinal());

            msg.setData(wrapBundle(percentage));
            return msg;
        }

        private static Bundle wrapBundle(int percentage) {
            Bundle bundle = new Bundle();
            bundle.putInt(BUNDLE_DOWNLOAD_PROGRESS, percentage);
            return bundle;
        }

        public static int parseBundle(Bundle bundle) throws MessengerConfig.InvalidPayloadException {
            if (bundle != null && bundle.containsKey(BUNDLE_DOWNLOAD_PROGRESS)) {
                return bundle.getInt(BUNDLE_DOWNLOAD_PROGRESS);
            } else {
                throw new MessengerConfig.InvalidPayloadException("Message payload is missing");
            }
        }
    }

    public static class DownloadSuccessResponse {

        /**
         * This is the same key DownloadRequest uses, so a request bundle would also parse as a
         * success payload; only msg.what tells the two apart.
         */
        private static final String BUNDLE_OTA_PACKAGE = "ota_package";

        public static Message buildMessage(OtaPackage otaPackage) {
            Message msg = Message.obtain(null, MessengerConfig.ResponseReason.DOWNLOAD_OTA_SUCCESS.ordinal());

            msg.setData(wrapBundle(otaPackage));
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

    public static class DownloadErrorResponse {

        private static final String BUNDLE_ERROR_MESSAGE = "download_error_message";

        public static Message buildMessage(String errorMessage) {
            Message msg = Message.obtain(null, MessengerConfig.ResponseReason.DOWNLOAD_OTA_ERROR.ordinal());

            msg.setData(wrapBundle(errorMessage));
            return msg;
        }

        private static Bundle wrapBundle(String errorMessage) {
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_ERROR_MESSAGE, errorMessage);
            return bundle;
        }

        public static String parseBundle(Bundle bundle) throws MessengerConfig.InvalidPayloadException {
            // containsKey is true even when null was put under the key, so in that case getString
            // returns null instead of the method throwing.
            if (bundle != null && bundle.containsKey(BUNDLE_ERROR_MESSAGE)) {
                return bundle.getString(BUNDLE_ERROR_MESSAGE);
            } else {
                throw new MessengerConfig.InvalidPayloadException("Message payload is missing");
            }
        }
    }
}
