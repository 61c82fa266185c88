/*
 * Describes an available update image, passed between processes as a Serializable inside message
 * Bundles and read through plain getters.
 */
package com.pelteto.update.contract;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and both processes
 * need the same class definition to deserialize it.
 */
public class ImageVersion implements Serializable {

    private final String version;
    private final long timestamp;
    private final int type;
    private final String compatibility;
    private final String channel;
    private final long size;
    /**
     * The list is stored by reference, not copied, and it must be serializable for the object to
     * be written.
     */
    private final List<String> changes;
    private final String hashMd5;

    public ImageVersion(String version, long timestamp, int type, String compatibility, String channel, long size, List<String> changes, String hashMd5) {
        this.version = version;
        this.timestamp = timestamp;
        this.type = type;
        this.compatibility = compatibility;
        this.channel = channel;
        this.size = size;
        this.changes = changes;
        this.hashMd5 = hashMd5;
    }

    public String getVersion() { return version; }

    public long getTimestamp() { return timestamp; }

    public int getType() { return type; }

    public String getCompatibility() { return compatibility; }

    public String getChannel() { return channel; }

    public long getSize() { return size; }

    public List<String> getChanges() { return changes; }

    public String getHashMd5() { return hashMd5; }

    /**
     * Compact log form; it leaves out timestamp and the changes list.
     */
    public String toString() {
        return "[" +
                "v=" + version + ", " +
                "t=" + type + ", " +
                "cp=" + compatibility + ", " +
                "sz=" + size + ", " +
                "md5=" + hashMd5 + ", " +
                "ch=" + channel +
                "]";
    }
}
