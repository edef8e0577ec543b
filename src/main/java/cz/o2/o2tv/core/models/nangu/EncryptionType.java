/*
 * Encryption types, each carrying a string form equal to its constant name.
 */
package cz.o2.o2tv.core.models.nangu;

public enum  EncryptionType {
    NONE("NONE"),
    WIDEVINE("WIDEVINE");

    private final String stringVal;

    EncryptionType(String stringVal) {
        this.stringVal = stringVal;
    }

    public final String getStringVal() {
        return stringVal;
    }

    /**
     * Returns stringVal, which equals name() for both constants.
     */
    @Override
    public String toString() {
        return stringVal;
    }
}
