package cz.o2.o2tv.common;

import cz.o2.o2tv.R;

/**
 * Keys of the app settings (string resource ids, as Settings takes them).
 */
public final class SettingKeys {
    public static final int ADULT_CONTENT = R.string.profile_key_hide_adult_content;
    public static final int PIP_MODE_ENABLED = R.string.profile_key_picture_in_picture_mode;
    public static final int SET_TOP_MODE = R.string.profile_key_set_top_mode;

    private SettingKeys() {
    }
}
