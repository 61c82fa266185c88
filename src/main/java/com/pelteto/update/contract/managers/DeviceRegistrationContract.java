/*
 * Builds and parses the Messages for device registration between a client and the update service.
 * Message.what is the ordinal of a RequestReason or ResponseReason, so both sides must use the
 * same enum order. Each nested class owns its Bundle key. Its builder and parser must use that
 * same key.
 */
package com.pelteto.update.contract.managers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.pelteto.update.contract.MessengerConfig;
import com.pelteto.update.contract.exceptions.InvalidUpdatePayloadException;

public class DeviceRegistrationContract {
    
    public static class RegistrationRequest {
        
        private static final String BUNDLE_REGISTER_DEVICE = "register_device";
        
        /**
         * replyTo carries the caller's Messenger so the service knows where to send the success or
         * error reply.
         */
        public static Message buildMessage(Messenger responder, String universalLicense) {
            Message msg = Message.obtain(null, MessengerConfig.RequestReason.REGISTER_DEVICE.ordinal());
            msg.setData(wrapBundle(universalLicense));
            msg.replyTo = responder;
            return msg;
        }
        
        private static Bundle wrapBundle(String universalLicense) {
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_REGISTER_DEVICE, universalLicense);
            return bundle;
        }
        
        /**
         * Service-side reader of the license; a null bundle or a missing key throws
         * InvalidUpdatePayloadException instead of returning null.
         */
        public static String parseUniversalLicense(Bundle bundle) {
            if (bundle == null || !bundle.containsKey(BUNDLE_REGISTER_DEVICE)) {
                throw new InvalidUpdatePayloadException("Message payload is missing");
            }
            return bundle.getString(BUNDLE_REGISTER_DEVICE);
        }
    }
    
    public static class RegistrationSuccessResponse {
        
        private static final String BUNDLE_REGISTRATION_SUCCESS = "registration_success";
        
        /**
         * Carries no reply target, since the service sends it back through the request's replyTo.
         */
        public static Message buildMessage() {
            Message msg = Message.obtain(null, MessengerConfig.ResponseReason.DEVICE_REGISTRATION_SUCCESS.ordinal());
            msg.setData(wrapBundle());
            return msg;
        }
        
        private static Bundle wrapBundle() {
            Bundle bundle = new Bundle();
            // An empty string is stored so the bundle has a key, though no parser here reads it.
            bundle.putString(BUNDLE_REGISTRATION_SUCCESS, "");
            return bundle;
        }
    }
    
    public static class RegistrationErrorResponse {
        
        private static final String BUNDLE_ERROR_MESSAGE = "error_message";
        
        /**
         * The error text may be null; the key is still present, so extractErrorMessage returns
         * null rather than throwing.
         */
        public static Message buildMessage(String errorMessage) {
            Message msg = Message.obtain(null, MessengerConfig.ResponseReason.DEVICE_REGISTRATION_ERROR.ordinal());
            msg.setData(wrapBundle(errorMessage));
            return msg;
        }
        
        private static Bundle wrapBundle(String errorMessage) {
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_ERROR_MESSAGE, errorMessage);
            return bundle;
        }
        
        /**
         * Throws InvalidUpdatePayloadException when args is null or has no error key.
         */
        public static String extractErrorMessage(Bundle args) {
            if (args == null || !args.containsKey(BUNDLE_ERROR_MESSAGE)) {
                throw new InvalidUpdatePayloadException("Message payload is missing");
            }
            return args.getString(BUNDLE_ERROR_MESSAGE);
        }
    }
    
    public static class RegistrationStatusRequest {
        
        private static final String BUNDLE_IS_DEVICE_REGISTERED = "is_registered";
        
        /**
         * The only data the service needs is the replyTo Messenger; the placeholder bundle carries
         * no value.
         */
        public static Message buildMessage(Messenger responder) {
            Message msg = Message.obtain(null, MessengerConfig.RequestReason.IS_DEVICE_REGISTERED.ordinal());
            msg.setData(wrapBundle());
            msg.replyTo = responder;
            return msg;
        }
        
        private static Bundle wrapBundle() {
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_IS_DEVICE_REGISTERED, "");
            return bundle;
        }
        
    }
    
    public static class RegistrationStatusResponse {
        
        private static final String BUNDLE_REGISTRATION_STATUS = "registration_status";
        
        /**
         * Sent as a reply, so replyTo is left unset.
         */
        public static Message buildMessage(boolean registrationStatus) {
            Message msg = Message.obtain(null, MessengerConfig.ResponseReason.DEVICE_REGISTRATION_STATUS.ordinal());
            msg.setData(wrapBundle(registrationStatus));
            return msg;
        }
        
        private static Bundle wrapBundle(boolean registrationStatus) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(BUNDLE_REGISTRATION_STATUS, registrationStatus);
            return bundle;
        }
        
        /**
         * The containsKey check matters because getBoolean would otherwise silently return false
         * for a missing key.
         */
        public static boolean parseBundle(Bundle args) {
            if (args == null || !args.containsKey(BUNDLE_REGISTRATION_STATUS)) {
                throw new InvalidUpdatePayloadException("Message payload is missing");
            }
            return args.getBoolean(BUNDLE_REGISTRATION_STATUS);
        }
    }
}
