/*
 * Control view where the seek bar's progress and max count seconds, since every seek multiplies by
 * 1000 for the player. setupByStream sets the bar's max, the starting second and the two offsets
 * used for the time texts. While the player plays and is ready, StaticPlayerEventListener posts
 * StaticProgressRunnable. The runnable calls updateProgress, which advances currentSecond by one,
 * refreshes the text, bar and buttons, and reposts itself a second later. StaticSeekBarListener
 * raises the seeking flag during a drag, previews the time on the bar's marker and seeks on
 * release. The rewind and forward buttons step 15 seconds.
 */
package cz.pelvalin.o2.o2tv.player.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;

import cz.pelvalin.o2.o2tv.player.ResourceIds;
import cz.pelvalin.o2.o2tv.player.model.MediaStream;

import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

/**
 * Static player's control view
 */
public final class StaticPlayerControlView extends O2TvPlayerControlView {

    /**
     * The second the view treats as the play position; it is set by every seek and by
     * setupByStream, and it is advanced by one per tick rather than read back from the player.
     */
    private int currentSecond;

    /**
     * Subtracted from the bar progress to build the marker's preview text.
     */
    private long startOffset;
    /**
     * Subtracted, together with the progress, from the bar max to build the position text.
     */
    private long endOffset;
    /**
     * True while the user drags; updateSeekPosition then leaves the bar's progress alone so that
     * ticks do not move the thumb under the finger.
     */
    private boolean seeking;
    /**
     * Maps view ids to found views; findCachedView creates it on first use.
     */
    private HashMap viewCache;

    /**
     * The builder and formatter are shared by every call to Util.getStringForTime in this view.
     */
    private final StringBuilder formatBuilder = new StringBuilder();
    private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    private final Runnable progressUpdater = new StaticProgressRunnable(this);

    private final StaticPlayerEventListener playerListener = new StaticPlayerEventListener(this);
    private final StaticSeekBarListener seekListener = new StaticSeekBarListener(this);

    public StaticPlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        setupListeners();
    }

    public StaticPlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        setupListeners();
    }

    // Accessors used by the listener and runnable classes of this package.
    public static final Runnable getProgressUpdater(StaticPlayerControlView view) {
        return view.progressUpdater;
    }

    public static final void seekToPosition(StaticPlayerControlView view, int second) {
        view.seekToSecond(second);
    }

    public static final void setSeeking(StaticPlayerControlView view, boolean seeking) {
        view.seeking = seeking;
    }

    public static final void previewSeekTime(StaticPlayerControlView view, int progress) {
        view.showSeekPreview(progress);
    }

    public static final void refreshProgress(StaticPlayerControlView view) {
        view.updateProgress();
    }

    /**
     * Runs from both constructors. Rewind, forward and jump-to-start all go through seekToSecond,
     * so the text, the field and the player stay in step.
     */
    private final void setupListeners() {
        ((PlayerSeekBar) findCachedView(ResourceIds.exo_seek_bar)).setOnSeekBarChangeListener(this.seekListener);
        ((ImageButton) findCachedView(ResourceIds.exo_rew_custom)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SeekBar bar = (PlayerSeekBar) findCachedView(ResourceIds.exo_seek_bar);
                Intrinsics.checkExpressionValueIsNotNull(bar, "exo_seek_bar");
                // Steps back 15 seconds, floored at 0: progress 10 gives 0, and 100 gives 85.
                int postRewind = bar.getProgress() - 15;
                int second = postRewind < 0 ? 0 : postRewind;
                seekToPosition(StaticPlayerControlView.this, second);
            }
        });
        ((ImageButton) findCachedView(ResourceIds.exo_ffwd_custom)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SeekBar bar = (PlayerSeekBar) findCachedView(ResourceIds.exo_seek_bar);
                Intrinsics.checkExpressionValueIsNotNull(bar, "exo_seek_bar");
                // Steps forward 15 seconds, capped at the bar max: progress 590 of max 600 gives
                // 600.
                int postFfwd = bar.getProgress() + 15;
                bar = (PlayerSeekBar) findCachedView(ResourceIds.exo_seek_bar);
                Intrinsics.checkExpressionValueIsNotNull(bar, "exo_seek_bar");
                if (postFfwd > bar.getMax()) {
                    bar = (PlayerSeekBar) findCachedView(ResourceIds.exo_seek_bar);
                    Intrinsics.checkExpressionValueIsNotNull(bar, "exo_seek_bar");
                    postFfwd = bar.getMax();
                }

                int second = postFfwd;
                seekToPosition(StaticPlayerControlView.this, second);
            }
        });
        ((Button) findCachedView(ResourceIds.exo_rew_max_custom)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                seekToPosition(StaticPlayerControlView.this, 0);
            }
        });
    }

    private final void updateSeekPosition(int progress) {
        SeekBar bar = (PlayerSeekBar) findCachedView(ResourceIds.exo_seek_bar);
        Intrinsics.checkExpressionValueIsNotNull(bar, "exo_seek_bar");
        // Computes the time left to the end less endOffset, in seconds, since it is multiplied by
        // 1000 below: with max 3600, endOffset 0 and progress 3000, it is 600 and shows as -10:00.
        // Zero shows as 0:00, and a negative value shows with no sign because of Math.abs.
        long positionMs = bar.getMax() - endOffset - progress;

        String positionString = Util.getStringForTime(formatBuilder, formatter, Math.abs(positionMs * 1000));
        if (positionString != null) {
            TextView positionView = (TextView) findCachedView(ResourceIds.exo_position_custom);
            Intrinsics.checkExpressionValueIsNotNull(positionView, "exo_position_custom");
            if (positionMs > 0) {
                positionString = String.format("-" + positionString, Arrays.copyOf(new Object[0], 0));
                Intrinsics.checkExpressionValueIsNotNull(positionString, "java.lang.String.format(format, *args)");
            }
            positionView.setText(positionString);
        }

        if (!seeking) {
            bar = (PlayerSeekBar) findCachedView(ResourceIds.exo_seek_bar);
            Intrinsics.checkExpressionValueIsNotNull(bar, "exo_seek_bar");
            bar.setProgress(progress);
        }

    }

    /**
     * Stores the second and refreshes the display before seeking. With no player, only the display
     * changes.
     */
    private final void seekToSecond(int second) {
        this.currentSecond = second;
        this.updateSeekPosition(second);
        Player player = this.getPlayer();
        if (player != null) {
            player.seekTo(this.currentSecond * 1000L);
        }

    }

    /**
     * The buttons can be visible only in landscape orientation. Hiding the seek controls
     * overrides every rule below.
     */
    private final void updateButtons() {
        ImageButton ffwdButton = (ImageButton) findCachedView(ResourceIds.exo_ffwd_custom);
        Intrinsics.checkExpressionValueIsNotNull(ffwdButton, "exo_ffwd_custom");
        int ffwdVisibility;
        if (this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            SeekBar bar = (PlayerSeekBar) findCachedView(ResourceIds.exo_seek_bar);
            Intrinsics.checkExpressionValueIsNotNull(bar, "exo_seek_bar");
            // Forward is shown only if more than 15 seconds remain: with max 600, position 585
            // leaves exactly 15, so the button is hidden.
            if ((bar.getMax() - this.currentSecond) > 15) {
                ffwdVisibility = View.VISIBLE;
            } else {
                ffwdVisibility = View.INVISIBLE;
            }
        } else {
            ffwdVisibility = View.INVISIBLE;
        }
        ffwdButton.setVisibility(ffwdVisibility);

        ImageButton rewButton = (ImageButton) findCachedView(ResourceIds.exo_rew_custom);
        Intrinsics.checkExpressionValueIsNotNull(rewButton, "exo_rew_custom");
        // Rewind likewise needs more than 15 seconds elapsed; at 15 it stays hidden.
        rewButton.setVisibility(this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && this.currentSecond > 15 ? View.VISIBLE : View.INVISIBLE);

        Button rewMaxButton = (Button) findCachedView(ResourceIds.exo_rew_max_custom);
        Intrinsics.checkExpressionValueIsNotNull(rewMaxButton, "exo_rew_max_custom");
        rewMaxButton.setVisibility(this.getOrientation() != Configuration.ORIENTATION_LANDSCAPE ? View.INVISIBLE : View.VISIBLE);

        if (!this.getMShouldShowSeekControls()) {
            ffwdButton = (ImageButton) findCachedView(ResourceIds.exo_ffwd_custom);
            Intrinsics.checkExpressionValueIsNotNull(ffwdButton, "exo_ffwd_custom");
            ffwdButton.setVisibility(View.INVISIBLE);
            rewButton = (ImageButton) findCachedView(ResourceIds.exo_rew_custom);
            Intrinsics.checkExpressionValueIsNotNull(rewButton, "exo_rew_custom");
            rewButton.setVisibility(View.INVISIBLE);
            rewMaxButton = (Button) findCachedView(ResourceIds.exo_rew_max_custom);
            Intrinsics.checkExpressionValueIsNotNull(rewMaxButton, "exo_rew_max_custom");
            rewMaxButton.setVisibility(View.INVISIBLE);
        }

    }

    private final void showSeekPreview(int progress) {
        // Elapsed time relative to startOffset, where a negative value gets a leading minus: with
        // startOffset 120, progress 60 gives -60 and shows -1:00. Note that the sign convention is
        // the reverse of updateSeekPosition.
        long elapsed = (long) progress - this.startOffset;
        String streamPositionText = Util.getStringForTime(this.formatBuilder, this.formatter, Math.abs(elapsed * 1000));
        if (streamPositionText != null) {
            PlayerSeekBar seekBar = (PlayerSeekBar) findCachedView(ResourceIds.exo_seek_bar);
            if (elapsed < 0L) {
                streamPositionText = String.format("-" + streamPositionText, Arrays.copyOf(new Object[0], 0));
                Intrinsics.checkExpressionValueIsNotNull(streamPositionText, "java.lang.String.format(format, *args)");
            }
            seekBar.setCurrentPositionProgressText(streamPositionText);
        }

    }

    private final void updateProgress() {
        // Drops any queued tick first, so this path never leaves two queued at once.
        this.removeCallbacks(this.progressUpdater);
        if (this.getPlayer() != null) {
            Player player = this.getPlayer();
            if (player != null) {
                Intrinsics.checkExpressionValueIsNotNull(player, "player!!");
                if (player.getPlayWhenReady()) {
                    player = this.getPlayer();
                    if (player != null) {
                        Intrinsics.checkExpressionValueIsNotNull(player, "player!!");
                        // 3 is Player.STATE_READY. In any other state, or when paused, nothing is
                        // reposted and the ticks stop until the event listener posts again.
                        if (player.getPlaybackState() == 3) {
                            ++this.currentSecond;
                            this.updateSeekPosition(this.currentSecond);
                            this.updateButtons();
                            this.postDelayed(this.progressUpdater, 1000L);
                        }
                    }

                    return;
                }
            }
        }

    }

    @Override
    protected void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);
        this.updateButtons();
    }

    /**
     * A null result is stored but still counts as a miss, so the next call tries findViewById
     * again.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cachedView = (View) this.viewCache.get(id);
        if (cachedView == null) {
            cachedView = this.findViewById(id);
            this.viewCache.put(id, cachedView);
        }

        return cachedView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills the position text once the children exist, before any stream has set the offsets.
        this.updateSeekPosition(0);
    }

    @Override
    public void setPlayer(Player player) {
        Player currentPlayer;
        if (player != null) {
            currentPlayer = this.getPlayer();
            if (currentPlayer != null) {
                currentPlayer.removeListener(this.playerListener);
            }

            super.setPlayer(player);
            currentPlayer = this.getPlayer();
            if (currentPlayer != null) {
                currentPlayer.addListener(this.playerListener);
                return;
            }

        }

        currentPlayer = this.getPlayer();
        if (currentPlayer != null) {
            currentPlayer.removeListener(this.playerListener);
            super.setPlayer(player);
        }

    }

    @Override
    public void setupByStream(MediaStream stream) {
        Intrinsics.checkParameterIsNotNull(stream, "stream");
        // super runs first; the visibility below then reads getMShouldShowSeekControls.
        super.setupByStream(stream);

        ConstraintLayout seekBarLayout = (ConstraintLayout) findCachedView(ResourceIds.layout_seek_bar);
        Intrinsics.checkExpressionValueIsNotNull(seekBarLayout, "layout_seek_bar");
        // GONE rather than INVISIBLE, so the row takes no space when seek controls are off.
        seekBarLayout.setVisibility(this.getMShouldShowSeekControls() ? View.VISIBLE : View.GONE);

        SeekBar seekBar = (PlayerSeekBar) findCachedView(ResourceIds.exo_seek_bar);
        Intrinsics.checkExpressionValueIsNotNull(seekBar, "exo_seek_bar");
        // The duration and offset are cast to int and used as the bar max and the starting second;
        // the offsets feed the two time texts.
        seekBar.setMax((int) stream.getDuration());
        currentSecond = (int) stream.getOffsetMs();
        startOffset = stream.getTimeshiftStartMs();
        endOffset = stream.getTimeshiftEndMs();

        // Refreshes the text, the bar unless a drag is under way, and the buttons for the new
        // values.
        this.updateSeekPosition(currentSecond);
        this.updateButtons();
    }
}
