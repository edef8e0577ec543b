/*
 * Five lookup tables, each indexed by MediaKind ordinal, turn a switch over MediaKind into a case
 * number: the first marks STARTOVER as case 1, the other four mark LIVESTREAM as case 1, and every
 * other entry stays 0, which matches no case.
 */
package cz.o2.o2tv.cast.playback;

import cz.o2.o2tv.cast.model.MediaKind;

/**
 * Ordinal lookup tables used when switching over {@link MediaKind}.
 */
public final class MediaKindSwitchMap {
	/**
	 * Sized from values(), so a kind added later still gets a slot, left at 0.
	 */
	public static final int[] $SwitchMap$cz$o2$o2tv$cast$model$MediaKind = new int[MediaKind.values().length];
	public static final int[] $SwitchMap$cz$o2$o2tv$cast$model$MediaKind$;
	public static final int[] $SwitchMap$cz$o2$o2tv$cast$model$MediaKind$$;
	public static final int[] $SwitchMap$cz$o2$o2tv$cast$model$MediaKind$$$;
	public static final int[] $SwitchMap$cz$o2$o2tv$cast$model$MediaKind$$$$;

	static {
		$SwitchMap$cz$o2$o2tv$cast$model$MediaKind[MediaKind.STARTOVER.ordinal()] = 1;
		$SwitchMap$cz$o2$o2tv$cast$model$MediaKind$ = new int[MediaKind.values().length];
		// With LIVESTREAM at ordinal 1, index 1 of each of the four tables below holds 1, while
		// VOD at index 0 and TIMESHIFT at index 2 stay 0.
		MediaKind livestream = MediaKind.LIVESTREAM;
		$SwitchMap$cz$o2$o2tv$cast$model$MediaKind$[livestream.ordinal()] = 1;
		$SwitchMap$cz$o2$o2tv$cast$model$MediaKind$$ = new int[MediaKind.values().length];
		$SwitchMap$cz$o2$o2tv$cast$model$MediaKind$$[livestream.ordinal()] = 1;
		$SwitchMap$cz$o2$o2tv$cast$model$MediaKind$$$ = new int[MediaKind.values().length];
		$SwitchMap$cz$o2$o2tv$cast$model$MediaKind$$$[livestream.ordinal()] = 1;
		$SwitchMap$cz$o2$o2tv$cast$model$MediaKind$$$$ = new int[MediaKind.values().length];
		$SwitchMap$cz$o2$o2tv$cast$model$MediaKind$$$$[livestream.ordinal()] = 1;
	}
}
