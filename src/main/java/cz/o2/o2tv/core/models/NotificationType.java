/*
 * Three notification kinds: a program starting, a movie expiring and a recording expiring.
 */
package cz.o2.o2tv.core.models;

public enum NotificationType {
    PROGRAM_STARTING,
    MOVIE_EXPIRING,
    RECORD_EXPIRING
}
