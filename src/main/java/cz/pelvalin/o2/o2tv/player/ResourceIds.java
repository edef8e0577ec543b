/*
 * Gives the player package the app's view ids as constants in its own package. Each constant holds
 * the same value as the app's id, so a lookup through either name finds the same view.
 */
package cz.pelvalin.o2.o2tv.player;

import cz.o2.o2tv.R;

/**
 * Inner package asset aliases.
 */
@SuppressWarnings("unused")
public final class ResourceIds {

    /**
     * Ids of the player surface and of the toolbar with its action button.
     */
    public static final int playerView = R.id.playerView;
    public static final int toolbar = R.id.toolbar;
    public static final int button_toolbarAction = R.id.button_toolbarAction;
    public static final int layout_formats = R.id.layout_formats;
    public static final int formatsMenuItem = R.id.formatsMenuItem;
    public static final int textView_title = R.id.textView_title;
    public static final int textView_subtitle = R.id.textView_subtitle;
    /**
     * The two list panes and the divider between them.
     */
    public static final int recyclerView_leftPane = R.id.recyclerView_leftPane;
    public static final int recyclerView_rightPane = R.id.recyclerView_rightPane;
    public static final int divider_recyclerViews = R.id.divider_recyclerViews;
    public static final int extrasContainer = R.id.extrasContainer;
    public static final int toggleButton = R.id.toggleButton;
    public static final int loadingProgressBar = R.id.loadingProgressBar;
    public static final int fullscreenButton = R.id.fullscreenButton;
    public static final int muteButton = R.id.muteButton;
    /**
     * The custom ids differ from the library's exo_ffwd, exo_rew and exo_position, so the
     * library's control view does not look them up itself.
     */
    public static final int exo_seek_bar = R.id.exo_seek_bar;
    public static final int exo_ffwd_custom = R.id.exo_ffwd_custom;
    public static final int exo_ffwd_max_custom = R.id.exo_ffwd_max_custom;
    public static final int exo_rew_custom = R.id.exo_rew_custom;
    public static final int exo_rew_max_custom = R.id.exo_rew_max_custom;
    public static final int exo_position_custom = R.id.exo_position_custom;
    public static final int layout_seek_bar = R.id.layout_seek_bar;
    /**
     * O2TvPlayerView looks up its static and dynamic control views through these two ids.
     */
    public static final int controls_static = R.id.controls_static;
    public static final int controls_dynamic = R.id.controls_dynamic;
}
