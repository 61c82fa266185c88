/*
 * Holds the flash exchange. Request carries a file name string and the caller's reply Messenger
 * under one Bundle key, and parseBundle reads it back and throws when the key is missing.
 * ResponseFlashError is a reply with no data, identified by its what code alone.
 */
package com.pelteto.update.contract;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

public class FlashUpdate {

    public static class Request {

        private static final String BUNDLE_FILENAME = "filename";

        public static Message buildMessage(Messenger reply, String image) {
            Message msg = Message.obtain(null, MessengerConfig.RequestReason.FLASH_UPDATE.ordinal());
            msg.setData(wrapBundle(image));
            msg.replyTo = reply;
            return msg;
        }

        private static Bundle wrapBundle(String image) {
            Bundle data = new Bundle();
            data.putString(BUNDLE_FILENAME, image);
            return data;
        }

        public static String parseBundle(Bundle payload) throws MessengerConfig.InvalidPayloadException {
            if (null == payload || !payload.containsKey(BUNDLE_FILENAME)) {
                throw new MessengerConfig.InvalidPayloadException("Message payload is missing");
            }

            return payload.getString(BUNDLE_FILENAME);
        }
    }

    public static class ResponseFlashError {
        public static Message buildMessage() {
            // No Bundle is attached, so the receiver acts on msg.what without parsing any data.
            return Message.obtain(null, MessengerConfig.ResponseReason.FLASH_UPDATE_ERROR.ordinal());
        }
    }
}
