/*
 * Process-wide holder for a list of channel keys and an encoded channel string, kept in static
 * fields and reached through INSTANCE; both read as null until their setters run.
 */
package cz.o2.o2tv.core.models;

import java.util.List;

public final class BestTariffChannelsHolder {
    private static List<String> channelKeys;

    private static String encodedChannels;

    public static final BestTariffChannelsHolder INSTANCE = new BestTariffChannelsHolder();

    private BestTariffChannelsHolder() {
    }

    public final List<String> getChannelKeys() {
        return channelKeys;
    }

    public final String getEncodedChannels() {
        return encodedChannels;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show through
     * getChannelKeys.
     */
    public final void setChannelKeys(List<String> channelKeys) {
        BestTariffChannelsHolder.channelKeys = channelKeys;
    }

    public final void setEncodedChannels(String encodedChannels) {
        BestTariffChannelsHolder.encodedChannels = encodedChannels;
    }
}
