package cz.o2.o2tv.fragments2;

import cz.o2.o2tv.viewmodel.ProfileSettingsViewModel;

/**
 * Maps each ProfileSettingsViewModel.SettingsScreen ordinal to case numbers 1 to 9. The array is sized from
 * values(), so a newly added screen stays at 0 and falls to the default branch.
 */
public final class NavigationSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[ProfileSettingsViewModel.SettingsScreen.values().length];

    static {
        $EnumSwitchMapping$0[ProfileSettingsViewModel.SettingsScreen.ROOT.ordinal()] = 1;
        $EnumSwitchMapping$0[ProfileSettingsViewModel.SettingsScreen.MY_ACCOUNT.ordinal()] = 2;
        $EnumSwitchMapping$0[ProfileSettingsViewModel.SettingsScreen.ACCOUNT_INFO.ordinal()] = 3;
        $EnumSwitchMapping$0[ProfileSettingsViewModel.SettingsScreen.PARENT_LOCK.ordinal()] = 4;
        $EnumSwitchMapping$0[ProfileSettingsViewModel.SettingsScreen.DEVICE_MANAGEMENT.ordinal()] = 5;
        $EnumSwitchMapping$0[ProfileSettingsViewModel.SettingsScreen.SETTINGS.ordinal()] = 6;
        $EnumSwitchMapping$0[ProfileSettingsViewModel.SettingsScreen.ABOUT_APP.ordinal()] = 7;
        $EnumSwitchMapping$0[ProfileSettingsViewModel.SettingsScreen.OPEN_SOURCE_LIBRARIES.ordinal()] = 8;
        $EnumSwitchMapping$0[ProfileSettingsViewModel.SettingsScreen.MESSAGES.ordinal()] = 9;
    }
}
