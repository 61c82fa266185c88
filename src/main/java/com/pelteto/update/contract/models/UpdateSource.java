/*
 * The three sources an UpdatePackage can be given through setSource.
 */
package com.pelteto.update.contract.models;

public enum UpdateSource {
    LEGACY_SERVER, PRODUCT_MANAGER, USB_DRIVE
}
