/*
 * Gson model for one property_files entry inside AbConfig: a size, an offset and a filename, each
 * with a getter. The numbers stay at -1 and filename at null when their keys are absent.
 */
package com.pelteto.update.contract.models;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class AbFiles implements Serializable {
    // @formatter:off
    private static final long serialVersionUID = 43672980403897399L;
    // @formatter:on

    @Expose
    @SerializedName("size")
    long size = -1;

    public long getSize() {
        return size;
    }

    @Expose
    @SerializedName("offset")
    long offset = -1;

    public long getOffset() {
        return offset;
    }

    @Expose
    @SerializedName("filename")
    String filename = null;

    public String getFilename() {
        return filename;
    }

    @NonNull
    @Override
    public String toString() {
        // The filename is always wrapped in quotes, so a missing name prints as "null" in quotes.
        return "{ \"size\": " + size
                + ",\"offset\": " + offset
                + ",\"filename\": \"" + filename + "\"}";

    }
}
