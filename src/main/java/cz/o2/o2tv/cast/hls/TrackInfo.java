/*
 * Immutable track description that keeps the name and language it was built with and exposes both
 * through getters.
 */
package cz.o2.o2tv.cast.hls;

public final class TrackInfo {
	private final String name;
	private final String language;

	public TrackInfo(String name, String label, String language, boolean defaultTrack, boolean autoSelect) {
		this.name = name;
		this.language = language;
	}

	public final String getLanguage() {
		return language;
	}

	public final String getName() {
		return name;
	}
}
