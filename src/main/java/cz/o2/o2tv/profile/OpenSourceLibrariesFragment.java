/*
 * Builds a preference screen that lists the open-source libraries used, each with a localized
 * title and summary, and opens a library's page when its entry is tapped. Titles and summaries are
 * held in two maps keyed by preference key resource id and handed to the base class through
 * getTitles and getSummaries. Click handlers are attached in onConfigurationChanged, through
 * setupLibraryLink, for each library entry. onCreatePreferences selects the OPEN_SOURCE_LIBRARIES
 * screen on the view model before the base preference setup runs. The view cache is cleared when
 * the view is destroyed.
 */
package cz.o2.o2tv.profile;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;
import androidx.preference.Preference;

import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.R;
import cz.o2.o2tv.extensions.NullSafeBlocks;
import cz.o2.o2tv.viewmodel.ProfileSettingsViewModel;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;
import cz.o2.o2tv.fragments2.BaseProfileFragment;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

public final class OpenSourceLibrariesFragment extends BaseProfileFragment {
    public final static Factory factory = new Factory(null);
    /**
     * Filled once, when the fragment is constructed, so L.getString is read at that moment and
     * later changes to the text are not picked up. It has one more entry than librarySummaries:
     * the screen key itself, which has a title but no summary. A lookup returns null for any key
     * not listed here, and L.getString may itself return null.
     */
    private final Map<Integer, String> libraryTitles = MapsKt.mapOf(TuplesKt.to(R.string.screen_preference_list_of_open_source_libraries, L.getString("profile.about.app.list.of.open.source.libraries")), TuplesKt.to(R.string.profile_key_library_material_dialogs, L.getString("profile.open.source.library.material_dialogs.title")), TuplesKt.to(R.string.profile_key_library_hockey_sdk, L.getString("profile.open.source.library.hockey_sdk.title")), TuplesKt.to(R.string.profile_key_library_android_support_library, L.getString("profile.open.source.library.android_support.title")), TuplesKt.to(R.string.profile_key_library_rounded_image_view, L.getString("profile.open.source.library.rounded_image_view.title")), TuplesKt.to(R.string.profile_key_library_flexbox_layout, L.getString("profile.open.source.library.flexbox_layout.title")), TuplesKt.to(R.string.profile_key_library_room, L.getString("profile.open.source.library.room.title")), TuplesKt.to(R.string.profile_key_library_retrofit, L.getString("profile.open.source.library.retrofit.title")), TuplesKt.to(R.string.profile_key_library_glide, L.getString("profile.open.source.library.glide.title")), TuplesKt.to(R.string.profile_key_library_anko, L.getString("profile.open.source.library.anko.title")), TuplesKt.to(R.string.profile_key_library_instabug, L.getString("profile.open.source.library.instabug.title")), TuplesKt.to(R.string.profile_key_library_exoplayer, L.getString("profile.open.source.library.exoplayer.title")), TuplesKt.to(R.string.profile_key_library_sectioned_recycler_view_adapter, L.getString("profile.open.source.library.sectioned_recycler_view_adapter.title")));
    /**
     * Each entry is one library row, keyed by the same resource ids as in libraryTitles; the
     * screen key has no entry here.
     */
    private final Map<Integer, String> librarySummaries = MapsKt.mapOf(TuplesKt.to(R.string.profile_key_library_material_dialogs, L.getString("profile.open.source.library.material_dialogs.summary")), TuplesKt.to(R.string.profile_key_library_hockey_sdk, L.getString("profile.open.source.library.hockey_sdk.summary")), TuplesKt.to(R.string.profile_key_library_android_support_library, L.getString("profile.open.source.library.android_support.summary")), TuplesKt.to(R.string.profile_key_library_rounded_image_view, L.getString("profile.open.source.library.rounded_image_view.summary")), TuplesKt.to(R.string.profile_key_library_flexbox_layout, L.getString("profile.open.source.library.flexbox_layout.summary")), TuplesKt.to(R.string.profile_key_library_room, L.getString("profile.open.source.library.room.summary")), TuplesKt.to(R.string.profile_key_library_retrofit, L.getString("profile.open.source.library.retrofit.summary")), TuplesKt.to(R.string.profile_key_library_glide, L.getString("profile.open.source.library.glide.summary")), TuplesKt.to(R.string.profile_key_library_anko, L.getString("profile.open.source.library.anko.summary")), TuplesKt.to(R.string.profile_key_library_instabug, L.getString("profile.open.source.library.instabug.summary")), TuplesKt.to(R.string.profile_key_library_exoplayer, L.getString("profile.open.source.library.exoplayer.summary")), TuplesKt.to(R.string.profile_key_library_sectioned_recycler_view_adapter, L.getString("profile.open.source.library.sectioned_recycler_view_adapter.summary")));
    /**
     * Held only so that clearViews has a cache to empty.
     */
    private HashMap viewCache;

    /**
     * keyResId is resolved to the preference key string. titleKey and buttons are text keys:
     * buttons carries the key of the link text. Both keys are turned into text on each click, not
     * when the listener is set. The preference must exist, because its result is used without a
     * null check.
     */
    private final void setupLibraryLink(int keyResId, final String titleKey, final String buttons) {
        Preference libButton = this.findPreference(this.getString(keyResId));
        // Setting a click listener replaces any earlier one, so repeated calls do not add
        // handlers.
        libButton.setOnPreferenceClickListener(new androidx.preference.Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference it) {
                // Passes the looked-up title and link, along with a block that opens them in the
                // in-app web view, to NullSafeBlocks.applyIfNotNull2.
                NullSafeBlocks.applyIfNotNull2(L.getString(titleKey), L.getString(buttons), (Function2)(new Function2() {
                    @Override
                    public Object invoke(Object title, Object hyperlink) {
                        // The block's arguments arrive untyped and are cast back to String before
                        // they are handled.
                        this.onLinkSelected((String)title, (String)hyperlink);
                        return Unit.INSTANCE;
                    }

                    public final void onLinkSelected(String title, String hyperlink) {
                        Intrinsics.checkParameterIsNotNull(title, "title");
                        Intrinsics.checkParameterIsNotNull(hyperlink, "hyperlink");
                        OpenSourceLibrariesFragment.this.openWebView(title, hyperlink);
                    }
                }));
                // Returning true marks the click as handled, so the preference takes no further
                // default action.
                return true;
            }
        });
    }

    @Override
    public void clearViews() {
        // Only clears the map and keeps the HashMap instance.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onConfigurationChanged(SubscribedConfiguration newConfiguration) {
        this.setupLibraryLink(R.string.profile_key_library_material_dialogs, "profile.open.source.library.material_dialogs.title", "profile.open.source.library.material_dialogs.link");
        this.setupLibraryLink(R.string.profile_key_library_hockey_sdk, "profile.open.source.library.hockey_sdk.title", "profile.open.source.library.hockey_sdk.link");
        this.setupLibraryLink(R.string.profile_key_library_android_support_library, "profile.open.source.library.android_support.title", "profile.open.source.library.android_support.link");
        this.setupLibraryLink(R.string.profile_key_library_rounded_image_view, "profile.open.source.library.rounded_image_view.title", "profile.open.source.library.rounded_image_view.link");
        this.setupLibraryLink(R.string.profile_key_library_flexbox_layout, "profile.open.source.library.flexbox_layout.title", "profile.open.source.library.flexbox_layout.link");
        this.setupLibraryLink(R.string.profile_key_library_room, "profile.open.source.library.room.title", "profile.open.source.library.room.link");
        this.setupLibraryLink(R.string.profile_key_library_retrofit, "profile.open.source.library.retrofit.title", "profile.open.source.library.retrofit.link");
        this.setupLibraryLink(R.string.profile_key_library_glide, "profile.open.source.library.glide.title", "profile.open.source.library.glide.link");
        this.setupLibraryLink(R.string.profile_key_library_anko, "profile.open.source.library.anko.title", "profile.open.source.library.anko.link");
        this.setupLibraryLink(R.string.profile_key_library_instabug, "profile.open.source.library.instabug.title", "profile.open.source.library.instabug.link");
        this.setupLibraryLink(R.string.profile_key_library_exoplayer, "profile.open.source.library.exoplayer.title", "profile.open.source.library.exoplayer.link");
        this.setupLibraryLink(R.string.profile_key_library_sectioned_recycler_view_adapter, "profile.open.source.library.sectioned_recycler_view_adapter.title", "profile.open.source.library.sectioned_recycler_view_adapter.link");
    }

    @Override
    public Map<Integer, String> getSummaries() {
        // Returns the same map each time; the keys are the library rows only.
        return librarySummaries;
    }

    @Override
    public Map<Integer, String> getTitles() {
        // Returns the same map each time, including the screen key entry.
        return libraryTitles;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Scoped to this fragment; the selected screen is set before the view model is stored and
        // before the base setup runs.
        ProfileSettingsViewModel viewModel = (ProfileSettingsViewModel) ViewModelProviders.of(this).get(ProfileSettingsViewModel.class);
        viewModel.setSelectedScreen(ProfileSettingsViewModel.SettingsScreen.OPEN_SOURCE_LIBRARIES);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(th…OURCE_LIBRARIES\n        }");
        this.setViewModel(viewModel);
        // The base setup runs last, once the view model is already in place.
        super.onCreatePreferences(savedInstanceState, rootKey);
    }

    @Override
    public void onDestroyView() {
        // The base teardown runs first, then the view cache is emptied.
        super.onDestroyView();
        this.clearViews();
    }

    public final static class Factory {
        private Factory() {
        }

        public final OpenSourceLibrariesFragment create() {
            // Creates the fragment with no arguments bundle.
            return new OpenSourceLibrariesFragment();
        }

        public Factory(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
