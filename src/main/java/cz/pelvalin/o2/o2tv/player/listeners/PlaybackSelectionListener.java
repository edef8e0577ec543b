package cz.pelvalin.o2.o2tv.player.listeners;

/**
 * Listener to selection changes.
 */
public interface PlaybackSelectionListener {

    /**
     * Called with the newly selected item after the selection changes.
     */
    void onSelectionChanged(int selectedItem);

}
