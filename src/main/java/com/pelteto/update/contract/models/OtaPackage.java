package com.pelteto.update.contract.models;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * OtaPackage class keeps data about package
 */
public class OtaPackage implements Serializable {
    /**
     * Gson keeps the -1 initializer when the JSON has no id, because the class has a no-arg
     * constructor.
     */
    @SerializedName("id")
    @Expose
    private long id = -1;

    /**
     * @return Returns the id of the package
     */
    public long getId() {
        return id;
    }

    /**
     * Location of the OTA package
     */
    private OtaLocation location;

    /**
     * @return Returns the location of OTA package
     */
    public OtaLocation getLocation() {
        return location;
    }
    public void setLocation(OtaLocation loc) { location = loc; }

    @SerializedName("version")
    @Expose
    private String version = null;

    /**
     * @return Returns the version string
     */
    public String getVersion() {
        return version;
    }

    @SerializedName("timestamp")
    @Expose
    private Long timestamp = 0L;

    /**
     * @return Returns the timestamp
     */
    public Long getTimestamp() {
        return timestamp;
    }

    @SerializedName("type")
    @Expose
    private String type = null;

    /**
     * @return Returns the type (full / incremental)
     */
    public OtaType getType() {
        return OtaType.parseImageType(type);
    }

    @SerializedName("compatibility")
    @Expose
    private String compatibility = null;

    /**
     * @return Returns the compatibility version string
     */
    public String getCompatibility() {
        return compatibility;
    }

    @SerializedName("changes")
    @Expose
    private List<String> changes = null;

    /**
     * @return Returns the list of changes
     */
    public List<String> getChanges() {
        return changes;
    }

    @SerializedName("channel")
    @Expose
    private String channel = null;

    /**
     * @return Returns the channel (LIVE / BETA / NIGHTLY)
     */
    public OtaChannel getChannel() {
        return OtaChannel.parseChannelName(channel);
    }

    @SerializedName("size")
    @Expose
    private Long size = 0L;

    /**
     * @return Returns the size
     */
    public Long getSize() {
        return size;
    }

    @SerializedName("hashMd5")
    @Expose
    private String hashMd5 = null;

    /**
     * @return Returns the MD5 hash string
     */
    public String getHashMd5() {
        return hashMd5;
    }

    @SerializedName("hashSha256")
    @Expose
    private String hashSha256 = null;

    /**
     * @return Returns the SHA256 hash string
     */
    public String getHashSha256() {
        return hashSha256;
    }

    /**
     * File reference
     */
    private File file = null;

    /**
     * @return Returns the file reference
     */
    public File getFile() {
        return file;
    }
    public void setFile(File f) { file = f; }

    /**
     * Indicates if the OTA is valid
     */
    private boolean validated = false;

    /**
     * @return Returns <code>true</code> if OTA is valid
     */
    public boolean isValidated() { return validated; }
    public void setValidated(boolean status) { validated = status; }

    /**
     * @return Returns the string representation of update info
     */
    @NonNull
    @Override
    public String toString() {
        // Prints the raw type and channel strings, not the parsed enums, and leaves out file and
        // validated.
        return "[id=" + id + ", v=" + version + ", t=" + type +
                ", l=" + location +  ", s=" + size +", cp=" + compatibility +
                ", md5=" + hashMd5 +", sha=" + hashSha256 +
                ", ch=" + channel + ", ]";
    }
}
