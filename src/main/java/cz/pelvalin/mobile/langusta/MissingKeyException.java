package cz.pelvalin.mobile.langusta;

/**
 * Thrown for a key without a translation, when the value policy asks for it.
 */
public final class MissingKeyException extends RuntimeException {
    public MissingKeyException(String key) {
        super("Missing translation for key " + key);
    }
}
