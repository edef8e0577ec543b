package cz.o2.o2tv.cast.listener;

import cz.o2.o2tv.cast.model.MediaKind;

/**
 * Ordinal lookup table used when switching over {@link MediaKind}.
 */
public final class LiveSwitchMap {
	/**
	 * LIVESTREAM maps to 1 and STARTOVER to 2. VOD and TIMESHIFT keep the default 0.
	 */
	public static final int[] $SwitchMap$cz$o2$o2tv$cast$model$MediaKind = new int[MediaKind.values().length];

	static {
		$SwitchMap$cz$o2$o2tv$cast$model$MediaKind[MediaKind.LIVESTREAM.ordinal()] = 1;
		$SwitchMap$cz$o2$o2tv$cast$model$MediaKind[MediaKind.STARTOVER.ordinal()] = 2;
	}
}
