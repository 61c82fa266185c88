package com.pelteto.update.contract.models;

import java.util.Locale;

/**
 * Target OTA channel enumeration
 */
public enum OtaChannel {
    /**
     * Declaration order is the stability order: index 0 is the most stable and the last is the
     * most unstable. getMostStable, getMostUnstable and parseChannelIndex rely on it, so
     * reordering changes their results.
     */
    LIVE("Live"),           // The most stable channel
    BETA("Beta"),           // Beta channel
    NIGHTLY("Nightly");     // The most unstable channel

    private final String mName;

    /**
     *  Internal constructor is necessary to make custom variables inside the enum
     *
     * @param name Name to identify a channel
     */
    OtaChannel(String name) {
        mName = name;
    }

    /**
     * Returns the channel name
     *
     * @return Current Channel name
     */
    public String getName() {
        return mName;
    }

    /**
     * Parses given channel name to the channel enum.
     * This method is safe with <code>null</code> values in parameter and returns
     * a <code>LIVE</code> channel as a fallback value
     *
     * @param channel Name of the channel to parse
     * @return Current value of <code>OtaChannel</code>
     */
    public static OtaChannel parseChannelName(String channel) {
        try {
            // Matches constant names case-insensitively, so "Beta" and "beta" both give BETA.
            return OtaChannel.valueOf(channel.toUpperCase(Locale.ROOT));
        } catch (Exception ex) {
            // Catching Exception covers both a null name (NullPointerException from toUpperCase)
            // and an unknown name (IllegalArgumentException). Both fall back to LIVE.
            return OtaChannel.LIVE;
        }
    }

    /**
     * Parses given channel index to the channel enum.
     * This method is safe with non number values in parameter and
     * returns most stable channel as a fallback value
     *
     * @param channelIndex Index of the channel from list of channels to parse
     * @return Most stable channel or channel with given index, if there is such
     */
    public static OtaChannel parseChannelIndex(String channelIndex) {
        try {
            // A null string also ends in the catch, since parseInt throws NumberFormatException
            // for null. Out-of-range numbers are handled by the int overload.
            return parseChannelIndex(Integer.parseInt(channelIndex));
        } catch (NumberFormatException ex) {
            return getMostStable();
        }
    }

    /**
     * Parses given channel index to the channel enum.
     * This method is safe with out-of-range values in parameter and
     * returns most stable channel as a fallback value
     *
     * @param channelIndex Index of the channel from list of channels to parse
     * @return Most stable channel or channel with given index, if there is such
     */
    public static OtaChannel parseChannelIndex(int channelIndex) {
        OtaChannel[] channels = OtaChannel.values();

        // Out-of-range indexes, such as -1 or 3 with three channels, fall back to index 0, the
        // same channel getMostStable returns.
        if (channelIndex < 0 || channelIndex >= channels.length) {
            return channels[0];
        } else {
            return channels[channelIndex];
        }
    }

    /**
     * Returns the available channel names
     *
     * @return Array of available channel names
     */
    public static CharSequence[] getChannelNames() {
        OtaChannel[] channels = OtaChannel.values();

        CharSequence[] result = new CharSequence[channels.length];
        for (int i = 0; i < result.length; i++) {
            // Names come out in declaration order, so entry i pairs with entry i of
            // getChannelIndexes.
            result[i] = channels[i].mName;
        }

        return result;
    }

    /**
     * Returns the available channel indexes
     *
     * @return Array of available channel indexes
     */
    public static CharSequence[] getChannelIndexes() {
        OtaChannel[] channels = OtaChannel.values();

        CharSequence[] result = new CharSequence[channels.length];
        for (int i = 0; i < result.length; i++) {
            // Index strings come out in declaration order, so "2" maps back to NIGHTLY through
            // parseChannelIndex(String).
            result[i] = String.valueOf(i);
        }

        return result;
    }

    /**
     * Returns the most stable channel from available
     *
     * @return Most stable channel
     */
    public static OtaChannel getMostStable() {
        return OtaChannel.values()[0];
    }

    /**
     * Returns the most unstable channel from available
     *
     * @return Most unstable channel
     */
    public static OtaChannel getMostUnstable() {
        OtaChannel[] channels = OtaChannel.values();
        return  channels[channels.length - 1];
    }
}
