/*
 * A header row that takes only a name, with a null id, and starts unselected.
 */
package cz.o2.o2tv.core.models.view.dimension;

import androidx.annotation.Keep;

@Keep
public class HeaderDimension extends Dimension {

	public HeaderDimension(String name) {
		super(name, null, ViewType.HEADER, false);
	}
}
