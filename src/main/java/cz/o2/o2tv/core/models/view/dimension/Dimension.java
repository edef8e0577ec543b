/*
 * Models one list row that is either a header or a selectable item: name, id and kind are fixed at
 * construction, and only the selected flag can change afterwards.
 */
package cz.o2.o2tv.core.models.view.dimension;

import androidx.annotation.Keep;

@Keep
public class Dimension {

	/**
	 * Each kind carries an int code, HEADER 0 and ITEM 1, which getViewType returns.
	 */
	public enum ViewType {
		HEADER(0), ITEM(1);

		private final int viewType;

		ViewType(int viewType) {
			this.viewType = viewType;
		}

		public final int getViewType() {
			return viewType;
		}
	}

	private final String id;
	private final String name;
	private final ViewType type;
	private boolean selected;

	/**
	 * Takes name before id, the reverse of the field order.
	 */
	public Dimension(String name, String id, ViewType type, boolean selected) {
		this.name = name;
		this.id = id;
		this.type = type;
		this.selected = selected;
	}

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final boolean getSelected() {
		return selected;
	}

	public final ViewType getType() {
		return type;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}
}
