package cz.pelvalin.o2.o2tv.player.playererror;

/**
 * Error related to releasing the player.
 */
@SuppressWarnings("unused")
public final class PlayerReleaseException extends RuntimeException { }
