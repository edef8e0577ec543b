package cz.o2.o2tv.fragments2;

import cz.o2.o2tv.common.navigation.SettingsNavigator;

/**
 * Maps each SettingsNavigator.Screen ordinal to case numbers 1 to 9. The array is sized from
 * values(), so a newly added screen stays at 0 and falls to the default branch.
 */
public final class NavigationSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[SettingsNavigator.Screen.values().length];

    static {
        $EnumSwitchMapping$0[SettingsNavigator.Screen.ROOT.ordinal()] = 1;
        $EnumSwitchMapping$0[SettingsNavigator.Screen.MY_ACCOUNT.ordinal()] = 2;
        $EnumSwitchMapping$0[SettingsNavigator.Screen.ACCOUNT_INFO.ordinal()] = 3;
        $EnumSwitchMapping$0[SettingsNavigator.Screen.PARENT_LOCK.ordinal()] = 4;
        $EnumSwitchMapping$0[SettingsNavigator.Screen.DEVICE_MANAGEMENT.ordinal()] = 5;
        $EnumSwitchMapping$0[SettingsNavigator.Screen.SETTINGS.ordinal()] = 6;
        $EnumSwitchMapping$0[SettingsNavigator.Screen.ABOUT_APP.ordinal()] = 7;
        $EnumSwitchMapping$0[SettingsNavigator.Screen.OPEN_SOURCE_LIBRARIES.ordinal()] = 8;
        $EnumSwitchMapping$0[SettingsNavigator.Screen.MESSAGES.ordinal()] = 9;
    }
}
