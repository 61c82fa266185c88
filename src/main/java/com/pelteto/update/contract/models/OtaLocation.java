package com.pelteto.update.contract.models;

import java.util.Locale;

/**
 * Target OTA Source Location enumeration
 */
public enum OtaLocation {

    LOCAL_STORAGE ("Local storage"),    // OTA package is inside Android writeable storage
    OTA_MANAGER("OTA manager"),       // OTA manager
    USB_DRIVE("USB drive"),           // OTA package is placed on USB drive
    WEB_SERVER("Legacy server");      // Legacy server

    private final String mValue;

    /**
     *  Internal constructor is necessary to make custom variables inside the enum
     *
     * @param name Name to identify a location
     */
    OtaLocation(String name) {
        mValue = name;
    }

    /**
     * Returns the location name
     *
     * @return Current location name
     */
    public String getName() {
        return mValue;
    }

    /**
     * Converts given string to the location enum value
     *
     * @param location Location name
     * @return Current location enum or default value (WEB_SERVER)
     */
    public static OtaLocation parseLocationName(String location) {
        try {
            // Only constant names parse. "USB_DRIVE" gives USB_DRIVE, but the display name "USB
            // drive" becomes "USB DRIVE" and falls back, as does null.
            return OtaLocation.valueOf(location.toUpperCase(Locale.ROOT));
        } catch (Exception ex) {
            return OtaLocation.WEB_SERVER;
        }
    }
}
