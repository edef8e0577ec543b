package cz.pelvalin.o2.o2tv.player.listeners;

import com.google.android.exoplayer2.source.MediaSourceEventListener;

/**
 * Media source event listener for implementation of custom playback events handling.
 */
@SuppressWarnings("unused")
public class MediaSourceListener implements MediaSourceEventListener { }
