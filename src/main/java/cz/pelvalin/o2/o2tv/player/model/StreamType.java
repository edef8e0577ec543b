package cz.pelvalin.o2.o2tv.player.model;

/**
 * Classification of the stream types provided.
 *
 */
public enum StreamType {
    /**
     * Stream of type VOD.
     */
    VOD,
    /**
     * Stream of type Livestream.
     */
    LIVESTREAM,
    /**
     * Stream of type Timeshift.
     */
    TIMESHIFT,
    /**
     * Created by createStartover, which keeps the caller's offset within the start–end window.
     */
    STARTOVER,
}
