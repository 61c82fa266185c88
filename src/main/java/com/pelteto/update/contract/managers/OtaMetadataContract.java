/*
 * Builds and reads the messages for asking which OTA package is available. The request carries
 * only msg.what and the reply Messenger. The service answers with a result holding one OtaPackage,
 * an up-to-date message with no data, or an error text. OtaMetadataManager.handleMessage maps
 * msg.what back through ResponseReason.values() and calls these extract methods.
 */
package com.pelteto.update.contract.managers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.pelteto.update.contract.MessengerConfig;
import com.pelteto.update.contract.models.OtaPackage;

public class OtaMetadataContract {

    public static class OtaMetadataRequest {

        public static Message buildMessage(Messenger responseMessenger) {
            Message msg = Message.obtain(null, MessengerConfig.RequestReason.GET_OTA.ordinal());
            // No bundle is attached; the whole request is the GET_OTA ordinal plus this reply
            // address.
            msg.replyTo = responseMessenger;
            return msg;
        }
    }

    public static class OtaMetadataResponse {

        private static final String BUNDLE_OTA_METADATA_LIST = "ota_metadata_list";

        public static Message buildMessage(OtaPackage result) {
            // If GET_OTA_RESULT were ordinal 0, msg.what would be 0, and the managers' values()[0]
            // lookup would route the message to onReceive.
            Message msg = Message.obtain(null, MessengerConfig.ResponseReason.GET_OTA_RESULT.ordinal());
            msg.setData(wrapBundle(result));
            return msg;
        }

        private static Bundle wrapBundle(OtaPackage result) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(BUNDLE_OTA_METADATA_LIST, result);
            return bundle;
        }

        public static OtaPackage extractOtaList(Bundle bundle) throws MessengerConfig.InvalidPayloadException {
            if (bundle != null && bundle.containsKey(BUNDLE_OTA_METADATA_LIST)) {
                // Returns the single OtaPackage stored under the key; a null stored value still
                // passes containsKey and comes back as null.
                return (OtaPackage) bundle.getSerializable(BUNDLE_OTA_METADATA_LIST);
            } else {
                throw new MessengerConfig.InvalidPayloadException("Message payload is missing");
            }
        }
    }

    public static class UpToDateResponse {

        public static Message buildMessage() {
            return Message.obtain(null, MessengerConfig.ResponseReason.GET_OTA_UP_TO_DATE.ordinal());
        }
    }

    public static class MetadataErrorResponse {

        private static final String BUNDLE_METADATA_ERROR = "ota_metadata_error";

        public static Message buildMessage(String error) {
            Message msg = Message.obtain(null, MessengerConfig.ResponseReason.GET_OTA_ERROR.ordinal());
            msg.setData(wrapBundle(error));
            return msg;
        }

        private static Bundle wrapBundle(String error) {
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_METADATA_ERROR, error);
            return bundle;
        }

        public static String extractErrorMessage(Bundle bundle) throws MessengerConfig.InvalidPayloadException {
            // A missing bundle or key throws InvalidPayloadException, which propagates out of the
            // manager's handleMessage instead of reaching onFailure.
            if (bundle != null && bundle.containsKey(BUNDLE_METADATA_ERROR)) {
                return bundle.getString(BUNDLE_METADATA_ERROR);
            } else {
                throw new MessengerConfig.InvalidPayloadException("Message payload is missing");
            }
        }
    }
}
