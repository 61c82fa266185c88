package com.pelteto.update.contract.models;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class UpdatePackage implements Serializable {
    /**
     * Gets an unique hash for this update package.
     * <p>
     * The SHA-256 checksum is combined with a hash of version, compatibility,
     * installer and file size.
     *
     * @return The unique hash for this update package.
     */
    public String getUpdateId() {
        // Only these four fields and the checksum shape the ID. Name, fileId, timestamp, channel
        // and changes do not, so packages that differ only there share an ID.
        int contentHash = Objects.hash(version, compatibility, installer, fileSize);
        // The unsigned form avoids a minus sign, so a hash of -1 prints as 4294967295. A null
        // checksum gives the prefix "null-".
        return hashSha256 + "-" + Integer.toUnsignedString(contentHash);
    }

    // @formatter:off
    private static final long serialVersionUID = 7694398180942624L;
    // @formatter:on

    // @formatter:off
    @Expose
    @SerializedName("name")
    private final String fileName = null;

    /**
     * @return The file name.
     */
    public String getFileName() {
        return fileName;
    }
    // @formatter:on

    // @formatter:off
    @Expose
    @SerializedName("fileId")
    private final Long fileId = 0L;

    /**
     * @return The file id.
     */
    public Long getFileId() {
        return fileId;
    }
    // @formatter:on

    // @formatter:off
    @Expose
    @SerializedName("version")
    private final String version = null;

    /**
     * @return The version.
     */
    public String getVersion() {
        return version;
    }
    // @formatter:on

    // @formatter:off
    @Expose
    @SerializedName("timestamp")
    private final Long timestamp = 0L;

    /**
     * @return The timestamp.
     */
    public Long getTimestamp() {
        return timestamp;
    }
    // @formatter:on

    // @formatter:off
    @Expose
    @SerializedName("compatibility")
    private final String compatibility = null;

    /**
     * @return The compatibility.
     */
    public String getCompatibility() {
        return compatibility;
    }
    // @formatter:on

    @SerializedName("changes")
    @Expose
    private List<String> changes = null;

    /**
     * @return The changes.
     */
    public List<String> getChanges() {
        return changes;
    }

    // @formatter:off
    @SerializedName("channel")
    @Expose
    private final String channel = null;

    /**
     * Parsed on every call. A missing or unknown channel name gives the most unstable channel.
     */
    public UpdateChannel getChannel() {
        return UpdateChannel.parseChannelName(channel);
    }
    // @formatter:on

    // @formatter:off
    @Expose
    @SerializedName("installer")
    private final String installer = null;

    /**
     * @return the perform update image installer name.
     */
    public String getInstaller() {
        return installer;
    }
    // @formatter:on

    // @formatter:off
    @Expose
    @SerializedName("size")
    private final Long fileSize = 0L;

    /**
     * @return The file size.
     */
    public Long getFileSize() {
        // Defaults to 0 when size is absent, and that 0 still enters the update ID.
        return fileSize;
    }
    // @formatter:on

    // @formatter:off
    @SerializedName("hashMd5")
    @Expose
    private final String hashMd5 = null;

    /**
     * @return The MD5 file checksum.
     */
    public String getHashMd5() {
        return hashMd5;
    }
    // @formatter:on

    // @formatter:off
    @Expose
    @SerializedName("hashSha256")
    private final String hashSha256 = null;

    /**
     * @return The SHA-256 file checksum.
     */
    public String getHashSha256() {
        return hashSha256;
    }
    // @formatter:on

    /**
     * The path where this update package is stored.
     */
    private File file = null;

    /**
     * File, validated and source have no Gson annotations and are set at runtime. Java
     * serialization still keeps them, as none is transient.
     */
    public File getFile() {
        return file;
    }

    public void setFile(File f) {
        this.file = f;
    }

    /**
     * Checks the disk on every call, so the result changes once the file is removed.
     */
    public boolean isDownloaded() {
        return file != null && file.exists();
    }

    private boolean validated = false;

    public boolean isValidated() {
        return validated;
    }

    /**
     * Kept apart from setFile, so assigning a new file does not reset this flag.
     */
    public void setValidated(boolean validated) {
        this.validated = validated;
    }

    // @formatter:off
    @Expose
    @SerializedName("metadata")
    private final UpdateMetadata metadata = null;

    public UpdateMetadata getMetadata() {
        return metadata;
    }
    // @formatter:on

    private UpdateSource source;

    public UpdateSource getSource() {
        return source;
    }

    public void setSource(UpdateSource src) {
        source = src;
    }

    @NonNull
    @Override
    public String toString() {
        // Calls isDownloaded, so building this text touches the file system.
        return "UpdatePackage [updateId=" + getUpdateId()
                + ", version=" + version
                + ", source=" + source
                + ", name=" + fileName
                + ", size=" + fileSize
                + ", fileId=" + fileId
                + ", timestamp=" + timestamp
                + ", compatibility=" + compatibility
                + ", channel=" + channel
                + ", downloaded=" + isDownloaded()
                + ", validated=" + isValidated()
                + ", metadata=" + metadata
                + ", md5=" + hashMd5
                + ", sha256=" + hashSha256 + "]";
    }
}
