package cz.pelvalin.o2.o2tv.player.model;

import java.io.Serializable;

/**
 * Must stay Serializable, because MediaStream serializes its source field.
 */
public final class StreamSource  implements Serializable {
	/**
	 * Return url of the source.
	 */
	public final String getUrl() {
		throw null;
	}
}
