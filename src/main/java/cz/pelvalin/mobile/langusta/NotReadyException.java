package cz.pelvalin.mobile.langusta;

/**
 * Thrown by a read before any translations are loaded, when the value policy asks for it.
 */
public final class NotReadyException extends IllegalStateException {
    public NotReadyException() {
        super("Langusta has no translations yet");
    }
}
