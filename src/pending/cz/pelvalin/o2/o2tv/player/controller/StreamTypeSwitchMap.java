package cz.pelvalin.o2.o2tv.player.controller;

import cz.pelvalin.o2.o2tv.player.model.StreamType;

/**
 * Ordinal mapping of stream types used when switching on them.
 */
@SuppressWarnings("unused")
public final class StreamTypeSwitchMap {
    /**
     * Indexed by StreamType ordinal. Types not set below stay 0, which matches no case.
     */
    public static final int[] $SwitchMap$cz$pelvalin$o2$o2tv$player$model$StreamType = new int[StreamType.values().length];

    static {
        // Case numbers start at 1 so that 0 stays free for unmapped types.
        $SwitchMap$cz$pelvalin$o2$o2tv$player$model$StreamType[StreamType.DASH.ordinal()] = 1;
        $SwitchMap$cz$pelvalin$o2$o2tv$player$model$StreamType[StreamType.HLS.ordinal()] = 2;
        $SwitchMap$cz$pelvalin$o2$o2tv$player$model$StreamType[StreamType.MP4.ordinal()] = 3;
    }
}
