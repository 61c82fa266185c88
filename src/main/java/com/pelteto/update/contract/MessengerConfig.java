package com.pelteto.update.contract;

import android.content.ComponentName;
import android.content.Intent;

import com.pelteto.update.contract.exceptions.InvalidUpdatePayloadException;

/**
 * MessengerConfig contains exact constants that are necessary in order maintain proper
 * communication between requestor and UpdateService.
 */

public class MessengerConfig {

    /**
     * Request reasons hold references to request codes
     */
    public enum RequestReason {
        /**
         * The ordinal of each constant is sent as Message.what, so client and service must share
         * this exact order. Add new reasons only at the end.
         */
        GET_OS_VERSION,
        GET_UPDATES,
        DOWNLOAD_UPDATE,
        INSTALL_UPDATE,
        REGISTER_DEVICE,
        IS_DEVICE_REGISTERED,
        CHANGE_CHANNEL_PREFERENCE,
        CHANGE_CONNECTION_PREFERENCE,
        FLASH_UPDATE,
        GET_VERSION,
        GET_OTA,
        DOWNLOAD_OTA,
        INSTALL_OTA,
        CHANGE_WIFI_PREFERENCE
    }

    /**
     * Response reasons hold references to return call codes
     */
    public enum ResponseReason {
        /**
         * Managers turn Message.what back into these constants by ordinal. Reordering or inserting
         * makes an older peer misread every response.
         */
        GET_OS_VERSION_RESULT,
        GET_OS_VERSION_ERROR,
        GET_UPDATES_LIST,
        GET_UPDATES_UP_TO_DATE,
        GET_UPDATES_ERROR,
        DOWNLOAD_UPDATE_PROGRESS,
        DOWNLOAD_UPDATE_SUCCESS,
        DOWNLOAD_UPDATE_ERROR,
        INSTALL_UPDATE_PROGRESS,
        INSTALL_UPDATE_REBOOT_REQUIRED,
        INSTALL_UPDATE_ERROR,
        DEVICE_REGISTRATION_SUCCESS,
        DEVICE_REGISTRATION_ERROR,
        DEVICE_REGISTRATION_STATUS,
        DOWNLOAD_UPDATE_PROGRESS_CHANGED,
        FLASH_UPDATE_ERROR,
        GET_VERSION_UPDATE_FOUND,
        GET_VERSION_UP_TO_DATE,
        GET_VERSION_ERROR,
        GET_OTA_RESULT,
        GET_OTA_UP_TO_DATE,
        GET_OTA_ERROR,
        DOWNLOAD_OTA_PROGRESS,
        DOWNLOAD_OTA_SUCCESS,
        DOWNLOAD_OTA_ERROR,
        INSTALL_OTA_PROGRESS,
        INSTALL_OTA_ERROR,
        INSTALL_OTA_REBOOT
    }

    public static final String SERVICE_PACKAGE_NAME = "com.pelteto.update";
    public static final String SERVICE_CLASS_NAME = "com.pelteto.update.UpdateService";

    /**
     * Creates the explicit service Intent
     *
     * @return Intent for preparing service binding
     */

    public static Intent getServiceBindIntent() {
        // The component is named explicitly because bindService rejects implicit service intents
        // on current Android versions.
        ComponentName cn = new ComponentName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME);
        return new Intent().setComponent(cn);
    }

    /**
     * Thrown by the parsers of this package and of the OTA contracts when a payload key is absent.
     */
    public static class InvalidPayloadException extends InvalidUpdatePayloadException {
        public InvalidPayloadException(String message) {
            super(message);
        }
    }
}
