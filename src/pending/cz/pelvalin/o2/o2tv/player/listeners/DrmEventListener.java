package cz.pelvalin.o2.o2tv.player.listeners;

import com.google.android.exoplayer2.drm.DefaultDrmSessionEventListener;

/**
 * DRM event listener for implementation of custom event handling.
 */
@SuppressWarnings("unused")
public class DrmEventListener implements DefaultDrmSessionEventListener { }
