/*
 * Outcome of an update check: forced, optional or none.
 */
package cz.o2.o2tv.core.models.unity;

public enum UpdateStatus {
    FORCE_UPDATE,
    SOFT_UPDATE,
    NONE
}
