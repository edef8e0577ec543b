package cz.pelvalin.o2.o2tv.player.playererror;

/**
 * Error caused by player state.
 */
@SuppressWarnings("unused")
public final class PlayerStateException extends RuntimeException{ }
