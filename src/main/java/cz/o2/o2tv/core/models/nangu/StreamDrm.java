package cz.o2.o2tv.core.models.nangu;

/**
 * The encryption asked of the streaming server, sent by name.
 */
public enum StreamDrm {
    NONE
}
