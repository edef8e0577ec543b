package cz.pelvalin.o2.o2tv.player.model;

/**
 * Specify codec used in the given stream.
 *
 */
public enum Protocol {
    /**
     * HttpLiveStream codec.
     */
    HLS,

    /**
     * Adaptive Streaming with individually downloadable chunks.
     */
    DASH,

    /**
     * Plain MP4 codec.
     */
    MP4,
}
