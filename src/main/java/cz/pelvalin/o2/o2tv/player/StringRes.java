/*
 * Gives player code the app's string ids for the video, audio and subtitles titles.
 */
package cz.pelvalin.o2.o2tv.player;

import cz.o2.o2tv.R;

/**
 * Inner package asset aliases.
 */
@SuppressWarnings("unused")
public final class StringRes {

    public static final int videoTitle = R.string.videoTitle;
    public static final int audioTitle = R.string.audioTitle;
    public static final int subtitlesTitle = R.string.subtitlesTitle;
}
