/*
 * Gson model for a package's update engine settings: a url, a name, an optional nested AbConfig
 * and an ab_install_type string. UpdateMetadata holds it under updateEngineConfig, and toString
 * renders the whole tree as JSON-like text by delegating to AbConfig and AbFiles.
 */
package com.pelteto.update.contract.models;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateEngineConfig implements Serializable {
    // @formatter:off

    private static final long serialVersionUID = 46104168989344776L;

    // @formatter:on

    // @formatter:off

    @Expose
    @SerializedName("url")
    private String url = null;

    public String getUrl() {
        return url;
    }

    // @formatter:on

    // @formatter:off

    @Expose
    @SerializedName("name")
    private String name = null;

    public String getName() {
        return name;
    }

    // @formatter:on

    @Expose
    @SerializedName("ab_config")
    private AbConfig abConfig = null;

    /**
     * Null when the JSON has no ab_config object; every field here keeps its null default when its
     * key is missing.
     */
    public AbConfig getAbConfig() {
        return abConfig;
    }

    @Expose
    @SerializedName("ab_install_type")
    private String abInstallType = null;

    public String getAbInstallType() {
        return abInstallType;
    }

    @NonNull
    @Override
    public String toString() {
        // Null strings print in quotes as "null"; an absent ab_config prints as null.
        return "{\"url\": \"" + url
                + "\",\"name\": \"" + name
                + "\",\"ab_config\": " + abConfig
                + ",\"ab_install_type\": \"" + abInstallType + "\"}";
    }
}
