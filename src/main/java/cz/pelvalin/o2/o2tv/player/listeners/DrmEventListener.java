package cz.pelvalin.o2.o2tv.player.listeners;

import com.google.android.exoplayer2.drm.DrmSessionEventListener;

/**
 * DRM event listener for implementation of custom event handling.
 */
@SuppressWarnings("unused")
public class DrmEventListener implements DrmSessionEventListener { }
