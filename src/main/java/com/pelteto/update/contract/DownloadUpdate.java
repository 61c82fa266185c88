/*
 * Defines the messages of the download exchange between a client and the update service. The
 * client sends Request with the chosen ImageVersion and a reply Messenger. The responses are
 * ProgressChanged, ResponseDownloadSuccess and ResponseDownloadError, and none of them carries a
 * replyTo. Each nested class pairs a buildMessage that writes fixed Bundle keys with a parseBundle
 * that reads the same keys and throws InvalidPayloadException when the Bundle is null or a key is
 * missing.
 */
package com.pelteto.update.contract;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

public class DownloadUpdate {

    public static class Request {

        private static final String BUNDLE_IMAGE_VERSION = "image_version";

        public static Message buildMessage(Messenger reply, ImageVersion imageVersion) {
            // The what value is the RequestReason constant's ordinal, so reordering that enum
            // changes the code on the wire, and both ends must be built with the same order.
            Message msg = Message.obtain(null, MessengerConfig.RequestReason.DOWNLOAD_UPDATE.ordinal());
            msg.setData(wrapBundle(imageVersion));
            msg.replyTo = reply;
            return msg;
        }

        private static Bundle wrapBundle(ImageVersion imageVersion) {
            Bundle data = new Bundle();
            // ImageVersion travels as a Serializable, so its changes list must also be
            // serializable or writing the message's data fails.
            data.putSerializable(BUNDLE_IMAGE_VERSION, imageVersion);
            return data;
        }

        public static ImageVersion parseBundle(Bundle payload) throws MessengerConfig.InvalidPayloadException {
            if (null == payload || !payload.containsKey(BUNDLE_IMAGE_VERSION)) {
                throw new MessengerConfig.InvalidPayloadException("Message payload is missing");
            }

            // A key stored with a null value passes the check above, so this can return null.
            return (ImageVersion) payload.getSerializable(BUNDLE_IMAGE_VERSION);
        }
    }

    public static class ProgressChanged {

        private static final String BUNDLE_PROGRESS = "progress";

        /**
         * The value is stored as given; nothing here limits it to 0–100.
         */
        public static Message buildMessage(int percentage) {
            Message msg = Message.obtain(null, MessengerConfig.ResponseReason.DOWNLOAD_UPDATE_PROGRESS_CHANGED.ordinal());
            msg.setData(wrapBundle(percentage));
            return msg;
        }

        private static Bundle wrapBundle(int progress) {
            Bundle data = new Bundle();
            data.putInt(BUNDLE_PROGRESS, progress);
            return data;
        }

        public static int parseBundle(Bundle payload) throws MessengerConfig.InvalidPayloadException {
            if (null == payload || !payload.containsKey(BUNDLE_PROGRESS)) {
                throw new MessengerConfig.InvalidPayloadException("Message payload is missing");
            }

            return payload.getInt(BUNDLE_PROGRESS);
        }
    }

    public static class ResponseDownloadSuccess {

        private static final String BUNDLE_PACKAGE_PATH = "package_path";
        private static final String BUNDLE_IS_VALIDATED = "is_validated";

        public static Message buildMessage(Result result) {
            Message msg = Message.obtain(null, MessengerConfig.ResponseReason.DOWNLOAD_UPDATE_SUCCESS.ordinal());
            // Dereferences result, so a null Result throws here instead of producing a message.
            msg.setData(wrapBundle(result.packagePath, result.isValidated));
            return msg;
        }

        private static Bundle wrapBundle(String path, boolean isValidated) {
            Bundle data = new Bundle();
            data.putString(BUNDLE_PACKAGE_PATH, path);
            data.putBoolean(BUNDLE_IS_VALIDATED, isValidated);
            return data;
        }

        public static Result parseBundle(Bundle payload) throws MessengerConfig.InvalidPayloadException {
            // Both keys must be present; a Bundle holding only the path is rejected.
            if (null == payload || !payload.containsKey(BUNDLE_PACKAGE_PATH) || !payload.containsKey(BUNDLE_IS_VALIDATED)) {
                throw new MessengerConfig.InvalidPayloadException("Message payload is missing");
            }

            return new Result(payload.getString(BUNDLE_PACKAGE_PATH), payload.getBoolean(BUNDLE_IS_VALIDATED));
        }

        /**
         * Immutable pair of the package path and the isValidated flag, as set by the sender.
         */
        public static class Result {

            public final String packagePath;
            public final boolean isValidated;

            public Result(String packagePath, boolean isValidated) {
                this.packagePath = packagePath;
                this.isValidated = isValidated;
            }
        }
    }

    public static class ResponseDownloadError {

        private static final String BUNDLE_MESSAGE = "message";

        public static Message buildMessage(String message) {
            Message msg = Message.obtain(null, MessengerConfig.ResponseReason.DOWNLOAD_UPDATE_ERROR.ordinal());
            msg.setData(wrapBundle(message));
            return msg;
        }

        private static Bundle wrapBundle(String message) {
            Bundle data = new Bundle();
            data.putString(BUNDLE_MESSAGE, message);
            return data;
        }

        public static String parseBundle(Bundle payload) throws MessengerConfig.InvalidPayloadException {
            if (null == payload || !payload.containsKey(BUNDLE_MESSAGE)) {
                throw new MessengerConfig.InvalidPayloadException("Message payload is missing");
            }

            return payload.getString(BUNDLE_MESSAGE);
        }
    }
}
