/*
 * Gson model for the ab_config object: a list of property_files entries plus two boolean flags,
 * each read through a getter. toString builds JSON-like text, and the list's own toString fills in
 * each AbFiles entry's text.
 */
package com.pelteto.update.contract.models;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

class AbConfig implements Serializable {
    // @formatter:off
    private static final long serialVersionUID = 78029103815219921L;
    // @formatter:on

    @Expose
    @SerializedName("property_files")
    private List<AbFiles> abConfig = null;

    /**
     * Stays null when the JSON has no property_files key; the getter hands back this same list,
     * not a copy.
     */
    public List<AbFiles> getAbConfig() {
        return abConfig;
    }

    /**
     * Both flags stay false when their keys are missing from the parsed JSON.
     */
    @Expose
    @SerializedName("force_switch_slot")
    private boolean forceSwitchSlot = false;

    public boolean isForceSwitchSlot() {
        return forceSwitchSlot;
    }

    @Expose
    @SerializedName("verify_payload_metadata")
    private boolean verifyPayloadMetadata = false;

    public boolean isVerifyPayloadMetadata() {
        return verifyPayloadMetadata;
    }

    @NonNull
    @Override
    public String toString() {
        // An absent property_files list prints as null.
        return "{\"property_files\": " + abConfig
                + ",\"force_switch_slot\": " + forceSwitchSlot
                + ",\"verify_payload_metadata\": " + verifyPayloadMetadata + "}";
    }
}
