/*
 * Four media kinds, whose ordinals index the switch lookup tables.
 */
package cz.o2.o2tv.cast.model;

public enum MediaKind {
	VOD, LIVESTREAM, TIMESHIFT, STARTOVER
}
