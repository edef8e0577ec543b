package cz.pelvalin.o2.o2tv.player.controller;

import cz.pelvalin.o2.o2tv.player.model.Protocol;

/**
 * Ordinal mapping of stream types used when switching on them.
 */
@SuppressWarnings("unused")
public final class StreamTypeSwitchMap {
    /**
     * Indexed by Protocol ordinal. Types not set below stay 0, which matches no case.
     */
    public static final int[] $SwitchMap$cz$pelvalin$o2$o2tv$player$model$StreamType = new int[Protocol.values().length];

    static {
        // Case numbers start at 1 so that 0 stays free for unmapped types.
        $SwitchMap$cz$pelvalin$o2$o2tv$player$model$StreamType[Protocol.DASH.ordinal()] = 1;
        $SwitchMap$cz$pelvalin$o2$o2tv$player$model$StreamType[Protocol.HLS.ordinal()] = 2;
        $SwitchMap$cz$pelvalin$o2$o2tv$player$model$StreamType[Protocol.MP4.ordinal()] = 3;
    }
}
