/*
 * Pairs a value with a mutable selected flag; equals, hashCode and toString cover both fields.
 */
package cz.pelvalin.o2.o2tv.player.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SelectableValue<TYPE> {
    private final TYPE value;
    private boolean selected;

    public SelectableValue(TYPE value, boolean selected) {
        this.value = value;
        this.selected = selected;
    }

    /**
     * Mask bit 2 defaults selected to false; the value is always taken as passed.
     */
    public /* synthetic */ SelectableValue(Object value, boolean selected, int mask, DefaultConstructorMarker marker) {
        this((TYPE) value, (mask & 2) != 0 ? false : selected);
    }

    /**
     * Return selectable value.
     *
     * @return value
     */
    public final TYPE getValue() {
        return this.value;
    }

    /**
     * Return true if item is selected.
     *
     * @return true when item is selected
     */
    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Instances match only when the values are equal (both null counts as equal) and the flags
     * agree. setSelected therefore changes equality and hash, so an instance should not be changed
     * while it is held in a hash-based set.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SelectableValue)) {
            return false;
        }
        SelectableValue selectableValue = (SelectableValue) obj;
        return Intrinsics.areEqual(this.value, selectableValue.value) && this.selected == selectableValue.selected;
    }

    public int hashCode() {
        TYPE type = this.value;
        // A value hashing to 5 gives 155 when unselected and 156 when selected; a null value gives
        // 0 or 1.
        int hashCode = (type != null ? type.hashCode() : 0) * 31;
        boolean selected = this.selected;
        if (selected) {
            selected = true;
        }
        return hashCode + (selected ? 1 : 0);
    }

    public String toString() {
        return "SelectableValue(value=" + this.value + ", isSelected=" + this.selected + ")";
    }
}
