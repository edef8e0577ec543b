/*
 * A player fragment that adds wifi-only and SD playback rules to the base player and supplies its
 * cross-watch manager, stream selector and fullscreen launcher. When the base player reports a
 * PlayerReleaseException and the wifi-only preference is on, it shows a restriction dialog that is
 * built once. The dialog's buttons either just close it or restart playback, and one of them first
 * turns the preference off. The fragment holds only two pieces of state: the dialog instance and a
 * view-id cache, and the cache is emptied when the view is destroyed. The companion factory builds
 * instances with the stream and auto-play flag placed in their arguments.
 */
package cz.o2.o2tv.browse.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import cz.pelvalin.o2.o2tv.player.PlayerFragment2;
import cz.pelvalin.o2.o2tv.player.connectivity.CrossWatchManager2;
import cz.pelvalin.o2.o2tv.player.connectivity.StreamSelector;
import cz.pelvalin.o2.o2tv.player.playererror.PlayerReleaseException;
import cz.pelvalin.o2.o2tv.player.model.MediaStream;
import cz.pelvalin.o2.o2tv.player.viewmodel.PlayerViewModel;
import cz.o2.o2tv.R;
import cz.o2.o2tv.core.managers.CrossWatchManager;
import cz.o2.o2tv.core.managers.ProgramStreamResolver;
import cz.o2.o2tv.core.models.Settings;
import cz.o2.o2tv.dialogs.MaterialDialogFactory;
import cz.o2.o2tv.config.AppPreferences.SdRestriction;
import cz.o2.o2tv.extensions2.DisplayUtils;
import cz.o2.o2tv.utils.PlayerLauncher;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import java.util.HashMap;

public final class WifiPlaybackFragment extends PlayerFragment2
{

    /**
     * A single factory instance; the marker argument only selects the public constructor and is
     * passed as null.
     */
    public static final WifiPlaybackFragment.WifiPlaybackFactory Companion =
            new WifiPlaybackFragment.WifiPlaybackFactory((DefaultConstructorMarker) null);
    /**
     * A map from view id to the view found under the root, created on first lookup; see
     * findViewByIdRes.
     */
    private HashMap viewCache;
    /**
     * Built once on first need and then reused, so repeated errors show the same dialog again
     * instead of stacking new ones.
     */
    private MaterialDialog dialog;

    // Lets the dialog callbacks reach the player presenter.
    public static final PlayerViewModel presenterOf(WifiPlaybackFragment fragment) {
        return fragment.getViewModel();
    }

    /**
     * Does nothing while the wifi-only preference is off. Otherwise it builds the dialog on the
     * first call, which needs an attached context (a null context throws NullPointerException),
     * and shows it unless it is already showing.
     */
    private final void showWifiDialog() {
        if (this.isPlayOnWifiOnly()) {
            if (this.dialog == null) {
                MaterialDialogFactory factory = MaterialDialogFactory.instance;
                Context context = this.getContext();
                if (context != null) {
                    MaterialDialog.Builder dialogBuilder = factory.createWifiRestrictionDialog(context);
                    // The negative button only closes the dialog and leaves playback stopped.
                    dialogBuilder.onNegative(DismissListener.INSTANCE);
                    // The positive button closes the dialog and restarts playback with keepPlaying
                    // set to false; the preference stays on, so a later release error shows the
                    // dialog again.
                    dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction action) {
                            Intrinsics.checkParameterIsNotNull(dialog, "dialog");
                            Intrinsics.checkParameterIsNotNull(action, "<anonymous parameter 1>");
                            dialog.dismiss();
                            presenterOf(WifiPlaybackFragment.this).setKeepPlaying(false);
                            presenterOf(WifiPlaybackFragment.this).play();
                        }
                    });
                    // The neutral button does the same restart, but first turns the wifi-only
                    // preference off.
                    dialogBuilder.onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction action) {
                            Intrinsics.checkParameterIsNotNull(dialog, "dialog");
                            Intrinsics.checkParameterIsNotNull(action, "<anonymous parameter 1>");
                            dialog.dismiss();
                            // Turning the preference off also stops future errors from showing
                            // this dialog, because isPlayOnWifiOnly reads the same key.
                            Settings.INSTANCE.saveBoolean(R.string.profile_key_play_on_wifi_only, false);
                            presenterOf(WifiPlaybackFragment.this).setKeepPlaying(false);
                            presenterOf(WifiPlaybackFragment.this).play();
                        }
                    });
                    this.dialog = dialogBuilder.build();
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }

            // At this point dialog is non-null, because it either already existed or was just
            // built; the null branches below only throw.
            Dialog currentDialog = this.dialog;
            if (currentDialog != null) {
                // Skipping show when the dialog is already visible keeps a burst of errors from
                // calling show again and again.
                if (!currentDialog.isShowing()) {
                    MaterialDialog materialDialog = this.dialog;
                    if (materialDialog != null) {
                        materialDialog.show();
                        return;
                    }

                    Intrinsics.throwNpe();
                    throw null;
                }

                return;
            }

            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public View findViewByIdRes(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            View found = root.findViewById(viewId);
            this.viewCache.put(viewId, found);
            view = found;
        }

        return view;
    }

    @Override
    public void releasePlayer() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    protected boolean isSdOnly() {
        boolean result;
        if (!SdRestriction.INSTANCE.isSdRestricted()) {
            Activity activity = this.getActivity();
            boolean isSd = false;
            if (activity != null) {
                WindowManager windowManager = activity.getWindowManager();
                if (windowManager != null) {
                    Display display = windowManager.getDefaultDisplay();
                    if (display != null) {
                        isSd = DisplayUtils.isSd(display);
                    }
                }
            }

            if (!isSd) {
                result = false;
                return result;
            }
        }

        result = true;
        return result;
    }

    @Override
    protected boolean isPlayOnWifiOnly() {
        return Settings.INSTANCE.getBoolean(R.string.profile_key_play_on_wifi_only, true);
    }

    @Override
    protected CrossWatchManager2 createCrossWatchManager() {
        Activity activity = this.getActivity();
        if (activity != null) {
            Context applicationContext = activity.getApplicationContext();
            Intrinsics.checkExpressionValueIsNotNull(applicationContext, "activity!!.applicationContext");
            return new CrossWatchManager(applicationContext);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    protected StreamSelector createStreamSelector() {
        Context context = this.getContext();
        if (context != null) {
            return new ProgramStreamResolver(context);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    protected void onError(Throwable t) {
        super.onError(t);
        if (t instanceof PlayerReleaseException) {
            this.showWifiDialog();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.releasePlayer();
    }

    @Override
    protected void openFullscreen(Context context, MediaStream stream) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(stream, "stream");
        PlayerLauncher.INSTANCE.launchStream(context, stream, PlayerLauncher.ForcePlayer.NONE);
    }

    public static final class WifiPlaybackFactory
    {

        private WifiPlaybackFactory() {
        }

        public WifiPlaybackFactory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Puts the stream, as a Serializable, under "stream" and the auto-play flag under
         * "auto_play" in a new argument bundle.
         */
        public final WifiPlaybackFragment newInstance(MediaStream stream, boolean autoPlay) {
            Intrinsics.checkParameterIsNotNull(stream, "stream");
            WifiPlaybackFragment fragment = new WifiPlaybackFragment();

            Bundle args = new Bundle();
            args.putSerializable("stream", stream);
            args.putBoolean("auto_play", autoPlay);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
