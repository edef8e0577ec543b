package cz.pelvalin.o2.o2tv.player.playererror;

/**
 * Player error with a message.
 */
@SuppressWarnings("unused")
public final class PlayerException extends RuntimeException {

    /**
     * Carries only a message, no cause.
     */
    public PlayerException(String message) {
        super(message);
    }

}
