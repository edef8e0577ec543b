/*
 * Picks one of three localization keys (one, few or other) for a count. Each public method passes
 * its own key family to the same private chooser and returns the chosen key string.
 */
package cz.o2.o2tv.config;

public final class PluralFormatter {

    public static final PluralFormatter INSTANCE = new PluralFormatter();

    private PluralFormatter() {
    }

    private final String pickPluralForm(int number, String one, String few, String other) {
        if (number == 1) {
            return one;
        } else {
            // Since 1 was handled above, this range covers only 2, 3 and 4. Zero, negative numbers
            // and 5 or more take the other form: 2 gives few, 5 gives other, and 0 gives other.
            return 1 <= number && 4 >= number ? few : other;
        }
    }

	public final String durationTitle(int number) {
		return this.pickPluralForm(number, "detail.duration.title.one", "detail.duration.title.few", "detail.duration.title.other");
	}


	public final String remainingHoursTitle(int number) {
		return this.pickPluralForm(number, "recordings.remaining.time.hour.title.one", "recordings.remaining.time.hour.title.few", "recordings.remaining.time.hour.title.other");
	}


	public final String remainingMinutesTitle(int number) {
		return this.pickPluralForm(number, "recordings.remaining.time.minute.title.one", "recordings.remaining.time.minute.title.few", "recordings.remaining.time.minute.title.other");
	}


	public final String startsInHoursTitle(int number) {
		return this.pickPluralForm(number, "detail.starts.in.n.hours.title.one", "detail.starts.in.n.hours.title.few", "detail.starts.in.n.hours.title.other");
	}


	public final String startsInMinutesTitle(int number) {
		return this.pickPluralForm(number, "detail.starts.in.n.minutes.title.one", "detail.starts.in.n.minutes.title.few", "detail.starts.in.n.minutes.title.other");
	}
}
