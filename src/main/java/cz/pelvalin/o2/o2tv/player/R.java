package cz.pelvalin.o2.o2tv.player;

/**
 * Resources of the player module, aliasing the app's resources of the same names.
 */
@SuppressWarnings("unused")
public final class R {

    public static final class array {
        public static final int video_qualities = cz.o2.o2tv.R.array.video_qualities;
    }

    public static final class color {
        public static final int controls_text = cz.o2.o2tv.R.color.controls_text;
    }

    public static final class dimen {
        public static final int player_track_list_content_size = cz.o2.o2tv.R.dimen.player_track_list_content_size;
        public static final int player_track_list_edge_padding = cz.o2.o2tv.R.dimen.player_track_list_edge_padding;
        public static final int player_track_list_header_size = cz.o2.o2tv.R.dimen.player_track_list_header_size;
        public static final int player_track_list_item_padding = cz.o2.o2tv.R.dimen.player_track_list_item_padding;
    }

    public static final class drawable {
        public static final int menu_subtitle_title_fill = cz.o2.o2tv.R.drawable.menu_subtitle_title_fill;
    }

    public static final class string {
        public static final int player_auto_binding = cz.o2.o2tv.R.string.player_auto_binding;
        public static final int player_subtitle_off = cz.o2.o2tv.R.string.player_subtitle_off;
    }
}
