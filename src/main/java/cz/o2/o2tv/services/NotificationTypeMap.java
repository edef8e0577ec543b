/*
 * Holds three int arrays indexed by NotificationType ordinal, each giving a small case number for
 * PROGRAM_STARTING, MOVIE_EXPIRING and RECORD_EXPIRING, with every other ordinal left at 0. All
 * three are filled once in the static initializer. The first two tables are identical, while the
 * third swaps the numbers of the two expiring types.
 */
package cz.o2.o2tv.services;

import cz.o2.o2tv.core.models.NotificationType;

// Ordinal lookup tables for switches over NotificationType
public final class NotificationTypeMap {
    /**
     * Sized from values() so that every constant has a slot; types not listed read 0, which
     * matches none of the case numbers.
     */
    public static final int[] $SwitchMap$cz$o2$o2tv$core$models$NotificationType = new int[NotificationType.values().length];
    public static final int[] $SwitchMap$cz$o2$o2tv$core$models$NotificationType$;
    public static final int[] $SwitchMap$cz$o2$o2tv$core$models$NotificationType$$;

    static {
        NotificationType programStarting = NotificationType.PROGRAM_STARTING;
        $SwitchMap$cz$o2$o2tv$core$models$NotificationType[programStarting.ordinal()] = 1;
        NotificationType movieExpiring = NotificationType.MOVIE_EXPIRING;
        $SwitchMap$cz$o2$o2tv$core$models$NotificationType[movieExpiring.ordinal()] = 2;
        NotificationType recordExpiring = NotificationType.RECORD_EXPIRING;
        $SwitchMap$cz$o2$o2tv$core$models$NotificationType[recordExpiring.ordinal()] = 3;
        $SwitchMap$cz$o2$o2tv$core$models$NotificationType$ = new int[NotificationType.values().length];
        $SwitchMap$cz$o2$o2tv$core$models$NotificationType$[programStarting.ordinal()] = 1;
        $SwitchMap$cz$o2$o2tv$core$models$NotificationType$[movieExpiring.ordinal()] = 2;
        $SwitchMap$cz$o2$o2tv$core$models$NotificationType$[recordExpiring.ordinal()] = 3;
        $SwitchMap$cz$o2$o2tv$core$models$NotificationType$$ = new int[NotificationType.values().length];
        $SwitchMap$cz$o2$o2tv$core$models$NotificationType$$[programStarting.ordinal()] = 1;
        // Here RECORD_EXPIRING maps to 2 and MOVIE_EXPIRING to 3, the reverse of the other two
        // tables, so a lookup in this table must use its own numbering.
        $SwitchMap$cz$o2$o2tv$core$models$NotificationType$$[recordExpiring.ordinal()] = 2;
        $SwitchMap$cz$o2$o2tv$core$models$NotificationType$$[movieExpiring.ordinal()] = 3;
    }
}
