/*
 * Gson model for the metadata object of an update package: a user block carrying a tag list, and
 * an update engine config. Both nested objects stay null when their keys are absent, so each needs
 * a null check before it is read.
 */
package com.pelteto.update.contract.models;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UpdateMetadata implements Serializable {
    // @formatter:off

    private static final long serialVersionUID = 85703470333892150L;

    // @formatter:on
    @Expose
    @SerializedName("user")
    private final UserMetadata userMetadata = null;

    public UserMetadata getUserMetadata() {
        return userMetadata;
    }

    @Expose
    @SerializedName("updateEngineConfig")
    private UpdateEngineConfig updateEngineConfig = null;

    public UpdateEngineConfig getUpdateEngineConfig() {
        return updateEngineConfig;
    }

    @NonNull
    @Override
    public String toString() {
        // Only the user block is printed; the engine config is left out of this text.
        return "UpdatePackageMetadata [user=" + userMetadata
                + "]";
    }

    public static class UserMetadata implements Serializable {
        // @formatter:off

        private static final long serialVersionUID = 787431889772874050L;

        // @formatter:on
        @Expose
        @SerializedName("tags")
        private final List<UpdateTag> tags = null;

        /**
         * Null, not an empty list, when the user block has no tags key.
         */
        public List<UpdateTag> getTags() {
            return tags;
        }

        @NonNull
        @Override
        public String toString() {
            return "UserMetadata [tags=" + tags + "]";
        }
    }
}
