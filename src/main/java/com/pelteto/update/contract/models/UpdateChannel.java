/*
 * Release channels in declared order, from most stable (index 0, LIVE) to most unstable (last,
 * NIGHTLY), each with a display name. Name parsing falls back to the most unstable channel, index
 * parsing to the most stable.
 */
package com.pelteto.update.contract.models;

import java.util.Locale;

public enum UpdateChannel {
    LIVE("Live"), BETA("Beta"), NIGHTLY("Nightly");

    private final String mName;

    public String getName() {
        return mName;
    }

    UpdateChannel(String name) {
        mName = name;
    }

    /**
     * Matching ignores case against the constant names, so "beta" gives BETA; null or an unknown
     * name such as "alpha" gives NIGHTLY.
     */
    public static UpdateChannel parseChannelName(String channel) {
        if (channel == null) {
            return getMostUnstable();
        }

        try {
            return UpdateChannel.valueOf(channel.toUpperCase(Locale.ROOT));
        } catch (Exception ignored) {
            return getMostUnstable();
        }
    }

    /**
     * Non-numeric text such as "x", or null, falls back to LIVE; numbers go to the int overload
     * for range checking, so "5" also gives LIVE.
     */
    public static UpdateChannel parseChannelIndex(String channelIndex) {
        try {
            return parseChannelIndex(Integer.parseInt(channelIndex));
        } catch (NumberFormatException ex) {
            return getMostStable();
        }
    }

    public static UpdateChannel parseChannelIndex(int channelIndex) {
        UpdateChannel[] channels = UpdateChannel.values();
        if (channelIndex >= 0 && channelIndex < channels.length) {
            return channels[channelIndex];
        } else {
            // in case an invalid value was given, assume LIVE
            return channels[0];
        }
    }

    public static CharSequence[] getChannelNames() {
        UpdateChannel[] channels = UpdateChannel.values();
        CharSequence[] names = new CharSequence[channels.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = channels[i].mName;
        }
        return names;
    }

    /**
     * Gives "0", "1", "2", lining up with getChannelNames entry by entry, so a picked index can go
     * straight to parseChannelIndex.
     */
    public static CharSequence[] getChannelIndexes() {
        UpdateChannel[] channels = UpdateChannel.values();
        CharSequence[] indexes = new CharSequence[channels.length];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = String.valueOf(i);
        }
        return indexes;
    }

    public static UpdateChannel getMostStable() {
        return UpdateChannel.values()[0];
    }

    public static UpdateChannel getMostUnstable() {
        UpdateChannel[] channels = UpdateChannel.values();
        return channels[channels.length - 1];
    }
}
