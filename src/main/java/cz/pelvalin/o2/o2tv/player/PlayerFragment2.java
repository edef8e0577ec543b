/*
 * Shows a stream in an embedded PlayerView with mute and fullscreen buttons, driven by a
 * PlayerViewModel that is muted as soon as it is created. onViewCreated starts observing the
 * model's player and muted LiveData and sets the first click listeners. onStart replaces those
 * listeners and ties button visibility to the controller, onStop clears them, and onDestroyView
 * removes the observers. Every later view lookup goes through findViewByIdRes, which yields null
 * whenever the fragment has no view.
 */
package cz.pelvalin.o2.o2tv.player;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import cz.pelvalin.o2.o2tv.player.model.MediaStream;
import cz.pelvalin.o2.o2tv.player.viewmodel.PlayerViewModel;

/**
 * Predefined fragment with embedded player controls.
 */
@SuppressWarnings("unused")
public class PlayerFragment2 extends BasePlayerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null container is rejected with a NullPointerException instead of inflating without
        // parent layout params.
        if (container == null) {
            throw new NullPointerException();
        }
        return inflater.inflate(FragmentLayoutIds.fragmentPlayerLayout, container, false);
    }

    /**
     * Create player view model which starts muted.
     *
     * @return muted view model.
     */
    @Override
    protected <T extends PlayerViewModel> PlayerViewModel createViewModel(Class<T> clazz) {
        // The player is muted as soon as the view model exists, before any view is bound to the
        // player.
        PlayerViewModel playerViewModel = super.createViewModel(clazz);
        playerViewModel.mute();
        return playerViewModel;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        observePlayer();
        observeMuteState();
        PlayerView playerView = view.findViewById(ResourceIds.playerView);
        // Fixed width keeps the view's width and sizes its height from the video's aspect ratio.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        ImageButton fullscreenButton = view.findViewById(ResourceIds.fullscreenButton);
        // onStart replaces this listener, so this one, which opens PlayerActivity directly, only
        // serves clicks before the fragment is started.
        fullscreenButton.setOnClickListener(v -> {
            final MediaStream stream = getViewModel().getCurrentStream().getValue();
            // The click is ignored while detached from a context or before the model holds a
            // current stream.
            if (getContext() == null || stream == null) {
                return;
            }
            Context context = getContext();
            if (context == null) {
                throw new NullPointerException();
            }
            PlayerActivity.Companion.start(context, stream);
        });
        ImageButton muteButton = view.findViewById(ResourceIds.muteButton);
        muteButton.setOnClickListener(getViewModel().getPlayerClickListener());
    }

    /**
     * Called by the fullscreen button after onStart; it is empty in this class, so such clicks do
     * nothing unless a subclass overrides it.
     */
    protected void openFullscreen(Context context, MediaStream stream) {
    }

    @Override
    public void onStart() {
        super.onStart();

        PlayerView playerView = (PlayerView) findViewByIdRes(ResourceIds.playerView);
        // The mute and fullscreen buttons take the controller overlay's visibility value, so they
        // hide and show together with it.
        playerView.setControllerVisibilityListener(visibility -> {

            ImageButton mute = (ImageButton) findViewByIdRes(ResourceIds.muteButton);
            mute.setVisibility(visibility);

            ImageButton fullscreen = (ImageButton) findViewByIdRes(ResourceIds.fullscreenButton);
            fullscreen.setVisibility(visibility);
        });
        ImageButton fullscreen_button = (ImageButton) findViewByIdRes(ResourceIds.fullscreenButton);
        fullscreen_button.setOnClickListener(v -> {
            final MediaStream stream = getViewModel().getCurrentStream().getValue();
            if (getContext() == null || stream == null) {
                return;
            }
            Context context = getContext();
            if (context == null) {
                throw new NullPointerException();
            }
            openFullscreen(context, stream);
        });
        ImageButton mute_button = (ImageButton) findViewByIdRes(ResourceIds.muteButton);
        mute_button.setOnClickListener(getViewModel().getPlayerClickListener());

    }

    @Override
    public void onStop() {
        super.onStop();
        PlayerView playerView = (PlayerView) findViewByIdRes(ResourceIds.playerView);
        // Listeners set in onStart are cleared here and set again on the next onStart.
        playerView.setControllerVisibilityListener(null);
        ImageButton fullscreenButton = (ImageButton) findViewByIdRes(ResourceIds.fullscreenButton);
        fullscreenButton.setOnClickListener(null);
        ImageButton muteButton = (ImageButton) findViewByIdRes(ResourceIds.muteButton);
        muteButton.setOnClickListener(null);
    }

    private void observePlayer() {
        // The fragment is the lifecycle owner, so updates arrive only while it is active; each new
        // player is bound to the view.
        getViewModel().getPlayer().observe(this, player -> {
            PlayerView playerView = (PlayerView) findViewByIdRes(ResourceIds.playerView);
            playerView.setPlayer(player);
        });
    }

    /**
     * Empty in this class, so the call at the end of onDestroyView releases nothing here.
     */
    @Override
    public void releasePlayer() {
    }

    /**
     * Looks up a view in this fragment's view hierarchy.
     */
    public View findViewByIdRes(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    @SuppressWarnings("SpellCheckingInspection")
    private void observeMuteState() {
        getViewModel().getMuted().observe(this, muted -> {
            ImageButton view = (ImageButton) findViewByIdRes(ResourceIds.muteButton);
            // A null muted state shows the inactive icon.
            int res = Boolean.TRUE.equals(muted) ? DrawableRes2.activeStateIcon : DrawableRes2.inactiveStateIcon;
            view.setImageResource(res);
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImageButton muteButton = (ImageButton) findViewByIdRes(ResourceIds.muteButton);
        muteButton.setOnClickListener(null);
        // Both observers were registered with the fragment itself as owner and are removed
        // explicitly when its view is destroyed.
        getViewModel().getMuted().removeObservers(this);
        getViewModel().getPlayer().removeObservers(this);
        releasePlayer();
    }

}
