package com.pelteto.update.contract.models;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the "tags" list in the user metadata. The name stays null when the key is absent.
 */
public class UpdateTag implements Serializable {
    // @formatter:off
    private static final long serialVersionUID = 31544830297716243L;
    // @formatter:on

    @Expose
    @SerializedName("name")
    private String name = null;

    public String getName() {
        return name;
    }

    @NonNull
    @Override
    public String toString() {
        return "UpdateTag [name=" + name + "]";
    }
}
