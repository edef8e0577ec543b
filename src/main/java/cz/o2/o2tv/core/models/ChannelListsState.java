/*
 * Mutable pair of channel lists, selected and unselected, either of which may be null. The setters
 * replace a list reference in place, and equality and hashing follow the current contents of the
 * lists.
 */
package cz.o2.o2tv.core.models;

import cz.o2.o2tv.core.models.unity.Channel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ChannelListsState {
    private List<Channel> selectedChannels;
    private List<Channel> unselectedChannels;

    public ChannelListsState() {
        // Mask 3 sets both bits, so both lists start as null.
        this(null, null, 3, null);
    }

    /**
     * Keeps the callers' list references, so later changes to those lists show through this
     * object.
     */
    public ChannelListsState(List<Channel> selectedChannels, List<Channel> unselectedChannels) {
        this.selectedChannels = selectedChannels;
        this.unselectedChannels = unselectedChannels;
    }

    // Kotlin default-arguments constructor: each set bit in mask selects the default value
    public ChannelListsState(List selectedChannels, List unselectedChannels, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : selectedChannels, (mask & 2) != 0 ? null : unselectedChannels);
    }

    public final List<Channel> getSelectedChannels() {
        return this.selectedChannels;
    }

    public final List<Channel> getUnselectedChannels() {
        return this.unselectedChannels;
    }

    public final void setSelectedChannels(List<Channel> selectedChannels) {
        this.selectedChannels = selectedChannels;
    }

    public final void setUnselectedChannels(List<Channel> unselectedChannels) {
        this.unselectedChannels = unselectedChannels;
    }

    /**
     * Null-safe comparison of both lists; two states whose lists are both null are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ChannelListsState) {
                ChannelListsState channelListsState = (ChannelListsState) obj;
                if (!Intrinsics.areEqual(this.selectedChannels, channelListsState.selectedChannels) || !Intrinsics.areEqual(this.unselectedChannels, channelListsState.unselectedChannels)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Hash is selected * 31 + unselected, with null counting as 0; because it reads the current
     * lists, changing a list or calling a setter changes the hash, so the object must not be
     * mutated while it is a key in a hash-based collection.
     */
    @Override
    public int hashCode() {
        List<Channel> list = this.selectedChannels;
        int unselectedHash = 0;
        int hashCode = (list != null ? list.hashCode() : 0) * 31;
        List<Channel> unselected = this.unselectedChannels;
        if (unselected != null) {
            unselectedHash = unselected.hashCode();
        }
        return hashCode + unselectedHash;
    }

    @Override
    public String toString() {
        return "ChannelGroups(selectedChannels=" + this.selectedChannels + ", unselectedChannels=" + this.unselectedChannels + ")";
    }
}
