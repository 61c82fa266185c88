package com.pelteto.update.contract.models;

import java.util.Locale;

/**
 * Target OTA type enumeration
 */
public enum OtaType {

    FULL,                   // Full OTA package
    INCREMENTAL;            // Incremental OTA package

    /**
     * Conversion from string to enum value
     *
     * @param value String with OTA type to convert
     * @return Returns the OtaType value or <code>FULL</code> if <code>value</code> is <code>null</code> or unknown
     */
    public static OtaType parseImageType(String value) {
        // The catch below handles only IllegalArgumentException, so null must be rejected here
        // before toUpperCase.
        if (value == null) {
            return OtaType.FULL;
        }

        try {
            // Case-insensitive, so "incremental" gives INCREMENTAL.
            return OtaType.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            return OtaType.FULL;
        }
    }
}
