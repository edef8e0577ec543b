/*
 * Keeps a seek bar and four seek buttons in step with a live or start-over stream, with every
 * value counted in seconds. Two counters carry the state: elapsedSeconds is how far the live edge
 * is from the stream start, and seekOffset is how far playback lags behind that edge.
 * setupByStream seeds the counters, and a one-shot player listener starts a once-per-second tick
 * that advances them. The buttons turn a target position into a new offset through
 * applySeekOffset, which either notifies the PlaybackSelectionListener or seeks the player. After
 * every change the seek bar and the button visibility are redrawn from the two counters.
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

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Util;

import cz.pelvalin.o2.o2tv.player.DrawableRes2;
import cz.pelvalin.o2.o2tv.player.ResourceIds;
import cz.pelvalin.o2.o2tv.player.listeners.PlaybackSelectionListener;
import cz.pelvalin.o2.o2tv.player.model.MediaStream;
import cz.pelvalin.o2.o2tv.player.model.StreamType;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

/**
 * Control view for live and start-over streams that follows the live edge and seeks in 15 s and 5 min steps.
 */
public final class DynamicPlayerControlView extends O2TvPlayerControlView {

	/**
	 * Seconds from the stream start to the live edge; set in setupByStream and raised by one on
	 * each progress tick.
	 */
	private int elapsedSeconds;
	/**
	 * Seconds that playback lags behind the live edge, where 0 means live; the position from the
	 * start is elapsedSeconds - seekOffset.
	 */
	private int seekOffset;
	/**
	 * While true, updateSeekBar leaves the thumb where the user drags it; it is set through
	 * setUserSeeking.
	 */
	private boolean userSeeking;
	/**
	 * Chooses how applySeekOffset reacts to a changed offset; it stays LIVESTREAM until
	 * setupByStream sets it.
	 */
	private StreamType streamType;
	/**
	 * Shared buffer and formatter that Util.getStringForTime reuses for both time labels.
	 */
	private final StringBuilder timeBuilder;
	private final Formatter timeFormatter;
	/**
	 * A single instance, so removeCallbacks can cancel a pending tick before updateProgress posts
	 * the next one 1000 ms later.
	 */
	private final Runnable progressRunnable;
	private final DynamicSeekBarListener seekBarListener;
	/**
	 * Created lazily by findCachedView; maps a view id to the view found for it.
	 */
	private HashMap viewCache;

	/**
	 * Receives offset changes for live streams, and the return to live (offset 0) for start-over
	 * streams.
	 */
	private PlaybackSelectionListener liveStreamListener;

	public DynamicPlayerControlView(@NotNull Context context, @NotNull AttributeSet attrs) {
		super(context, attrs);

		streamType = StreamType.LIVESTREAM;
		timeBuilder = new StringBuilder();
		timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
		progressRunnable = new DynamicProgressRunnable(this);
		seekBarListener = new DynamicSeekBarListener(this);

		// Must follow the field assignments, because setupListeners hands seekBarListener to the
		// seek bar.
		setupListeners();
	}

	/**
	 * Performs the same setup as the two-argument constructor.
	 */
	public DynamicPlayerControlView(@NotNull Context context, @NotNull AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		streamType = StreamType.LIVESTREAM;
		timeBuilder = new StringBuilder();
		timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
		progressRunnable = new DynamicProgressRunnable(this);
		seekBarListener = new DynamicSeekBarListener(this);

		setupListeners();
	}

	/**
	 * Accepts only a SimpleExoPlayer or null. For a non-null player it registers a listener that
	 * starts the one-second tick and then removes itself; the other overrides only forward to the
	 * interface defaults. Each call adds a new listener.
	 */
	@Override
	public void setPlayer(@Nullable Player player) {
		if (player != null && (!(player instanceof SimpleExoPlayer))) {
			throw new IllegalArgumentException("DynamicPlayerControlView requires SimpleExoPlayer implementation of Player");
		}

		if (player != null) {
			final Player listenedPlayer = player;
			player.addListener(new Player.EventListener() {
				@Override
				public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
					Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
				}

				@Override
				public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
					Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
				}

				@Override
				public void onLoadingChanged(boolean isLoading) {
					Player.EventListener.super.onLoadingChanged(isLoading);
				}

				@Override
				public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
					// The tick starts only once the player is ready with playWhenReady set, so the
					// counters do not advance before playback first runs.
					if (playbackState == Player.STATE_READY && playWhenReady) {
						DynamicPlayerControlView.startProgressUpdates(DynamicPlayerControlView.this);
						Player player = listenedPlayer;
						if (player instanceof SimpleExoPlayer) {
							// Removed from the player it was added to, so later
							// state changes do not restart the ticks.
							player.removeListener(this);
						}
					}
				}

				@Override
				public void onRepeatModeChanged(int repeatMode) {
					Player.EventListener.super.onRepeatModeChanged(repeatMode);
				}

				@Override
				public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
					Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
				}

				@Override
				public void onPlayerError(ExoPlaybackException error) {
					Player.EventListener.super.onPlayerError(error);
				}

				@Override
				public void onPositionDiscontinuity(int reason) {
					Player.EventListener.super.onPositionDiscontinuity(reason);
				}

				@Override
				public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
					Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
				}

				@Override
				public void onSeekProcessed() {
					Player.EventListener.super.onSeekProcessed();
				}

			});
		}
		
		super.setPlayer(player);
	}

	/**
	 * Prepares the view for a new stream. super runs first so mShouldShowSeekControls is current
	 * before updateButtons reads it; then any pending tick is cancelled, elapsedSeconds is
	 * recomputed and the seek bar range is reset.
	 */
	@Override
	public void setupByStream(@NotNull MediaStream stream) {
		super.setupByStream(stream);

		// Cancels a tick left over from the previous stream; nothing in this method posts it
		// again, so ticking resumes only when updateProgress runs again.
		removeCallbacks(progressRunnable);

		streamType = stream.getType();
		long nowTimeS = System.currentTimeMillis() / 1000L;
		//noinspection ConstantConditions
		Long duration = stream.getStartTimeMs();

		// Current wall-clock second minus the stream's start value; for example, 10000 - 9400
		// gives 600 s of stream so far.
		elapsedSeconds = (int) (nowTimeS - duration);

		LiveSeekBar exo_seek_bar = (LiveSeekBar) findCachedView(ResourceIds.exo_seek_bar);
		Intrinsics.checkExpressionValueIsNotNull(exo_seek_bar, "exo_seek_bar");
		// The bar's range is the stream duration, so getMax() minus the progress gives the time
		// left to the end that the label shows.
		exo_seek_bar.setMax((int) stream.getDuration());
		updateSeekBar();
		updateButtons();
	}

	/**
	 * Button visibility depends on orientation, so it is recomputed on every orientation change.
	 */
	@Override
	protected void onOrientationChanged(int newOrientation) {
		super.onOrientationChanged(newOrientation);

		updateButtons();
	}

	/**
	 * Wires up the seek bar and the four buttons. Each button computes a target position in
	 * seconds from the start, passes it to setSeekPosition, and then refreshes the buttons for the
	 * new offset.
	 */
	private void setupListeners() {
		((LiveSeekBar) findCachedView(ResourceIds.exo_seek_bar)).setOnSeekBarChangeListener(seekBarListener);

		((Button) findCachedView(ResourceIds.exo_ffwd_max_custom)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				// The target equals elapsedSeconds, so the offset becomes 0 and playback returns
				// to live.
				DynamicPlayerControlView playerView = DynamicPlayerControlView.this;
				int elapsed = playerView.elapsedSeconds;
				DynamicPlayerControlView.setSeekPosition(playerView, elapsed);
				DynamicPlayerControlView.refreshButtons(DynamicPlayerControlView.this);
			}
		});
		((Button) findCachedView(ResourceIds.exo_rew_max_custom)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				// A target of 0 is the stream start, which makes the offset equal to
				// elapsedSeconds.
				DynamicPlayerControlView.setSeekPosition(DynamicPlayerControlView.this, 0);
				DynamicPlayerControlView.refreshButtons(DynamicPlayerControlView.this);
			}
		});
		((ImageButton) findCachedView(ResourceIds.exo_rew_custom)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				// Steps back 15 s, but never ends later than 300 s before live, so a press at live
				// jumps back 300 s. For example, elapsed 1000 with offset 0 gives min(985, 700) =
				// 700, and offset 400 gives min(585, 700) = 585.
				int newPosition = Math.min((DynamicPlayerControlView.this.elapsedSeconds - DynamicPlayerControlView.this.seekOffset) - 15, DynamicPlayerControlView.this.elapsedSeconds - 300);
				DynamicPlayerControlView playerView = DynamicPlayerControlView.this;
				// Clamped so that a step back never goes before the stream start.
				int min = Math.max(newPosition, 0);
				DynamicPlayerControlView.setSeekPosition(playerView, min);
				DynamicPlayerControlView.refreshButtons(DynamicPlayerControlView.this);
			}
		});
		((ImageButton) findCachedView(ResourceIds.exo_ffwd_custom)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				// Steps forward 15 s but stops 300 s behind live, so only the far-forward button
				// reaches live. For example, elapsed 1000 with offset 310 gives min(705, 700) =
				// 700, which is offset 300.
				int newPosition = Math.min((DynamicPlayerControlView.this.elapsedSeconds - DynamicPlayerControlView.this.seekOffset) + 15, DynamicPlayerControlView.this.elapsedSeconds - 300);
				DynamicPlayerControlView playerView = DynamicPlayerControlView.this;
				DynamicPlayerControlView.setSeekPosition(playerView, newPosition);
				DynamicPlayerControlView.refreshButtons(DynamicPlayerControlView.this);
			}
		});
	}

	/**
	 * Redraws the seek bar from the two counters: the thumb position, the live edge, the
	 * start-over limit and the remaining-time label.
	 */
	private final void updateSeekBar() {
		// Skipped while the user drags, so a tick does not pull the thumb away from the finger.
		if (!this.userSeeking) {
			int displaySeekPosition = this.elapsedSeconds - this.seekOffset;
			SeekBar exo_seek_bar = (LiveSeekBar) findCachedView(ResourceIds.exo_seek_bar);
			Intrinsics.checkExpressionValueIsNotNull(exo_seek_bar, "exo_seek_bar");
			// Positions within the last 300 s are drawn at the live edge. With elapsed 1000,
			// offset 100 gives 900 > 700 and is shown at 1000, while offset 400 is shown at 600.
			exo_seek_bar.setProgress(displaySeekPosition > this.elapsedSeconds - 300 ? this.elapsedSeconds : displaySeekPosition);
		}

		SeekBar exo_seek_bar = (LiveSeekBar) findCachedView(ResourceIds.exo_seek_bar);
		Intrinsics.checkExpressionValueIsNotNull(exo_seek_bar, "exo_seek_bar");
		// Secondary progress marks the live edge, and the start-over limit sits 300 s before it,
		// never below 0; LiveSeekBar positions its line and marker from these two values.
		exo_seek_bar.setSecondaryProgress(this.elapsedSeconds);
		((LiveSeekBar) findCachedView(ResourceIds.exo_seek_bar)).setMaxProgressWithStartOver(RangesKt.coerceAtLeast(this.elapsedSeconds - 300, 0));

		TextView exo_position_custom = (TextView) findCachedView(ResourceIds.exo_position_custom);
		Intrinsics.checkExpressionValueIsNotNull(exo_position_custom, "exo_position_custom");
		// The label shows the distance from the thumb to the bar's end as a negative time; for
		// example, max 3600 and progress 3000 give "-10:00".
		String format = "-" + Util.getStringForTime(this.timeBuilder, this.timeFormatter, (((LiveSeekBar) findCachedView(ResourceIds.exo_seek_bar)).getMax() - ((LiveSeekBar) findCachedView(ResourceIds.exo_seek_bar)).getProgress()) * 1000L);
		String format2 = String.format(format, Arrays.copyOf(new Object[0], 0));
		Intrinsics.checkExpressionValueIsNotNull(format2, "java.lang.String.format(format, *args)");
		exo_position_custom.setText(format2);

		((LiveSeekBar) findCachedView(ResourceIds.exo_seek_bar)).invalidate();
	}

	/**
	 * Turns a target position in seconds from the start into a new offset and redraws the bar. It
	 * acts further only when the offset really changed: live streams report the offset to
	 * liveStreamListener, and start-over streams report 0 when returning to live and otherwise
	 * seek the player. Any other stream type throws IllegalStateException.
	 */
	private final void applySeekOffset(int timeS) {
		int oldOffset = this.seekOffset;
		// For example, elapsed 1000 and target 700 give offset 300.
		this.seekOffset = this.elapsedSeconds - timeS;

		updateSeekBar();

		// An unchanged offset neither notifies nor seeks, so repeated presses at a limit have no
		// effect.
		if (this.seekOffset != oldOffset) {
			PlaybackSelectionListener liveStreamListener;
			int it;
			StreamType streamType = this.streamType;
			switch (streamType) {
			case LIVESTREAM:
				liveStreamListener = this.liveStreamListener;
				// With no listener set, the change only shows on the bar.
				if (liveStreamListener == null) {
					return;
				}

				it = this.seekOffset;
				liveStreamListener.onSelectionChanged(it);
				break;
			case STARTOVER:
				it = this.seekOffset;
				// Offset 0 means back at live, which the listener handles instead of a seek.
				if (it == 0) {
					liveStreamListener = this.liveStreamListener;
					if (liveStreamListener == null) {
						return;
					}

					liveStreamListener.onSelectionChanged(it);
				} else {
					Player player = this.getPlayer();
					if (player != null) {
						// Player positions are in milliseconds, hence the factor of 1000.
						player.seekTo(timeS * 1000L);
					}
				}
				break;
			default:
				throw new IllegalStateException("Unsupported SteamType");
			}
		}
	}

	/**
	 * Sets each seek button's visibility from the orientation and the two counters, then hides all
	 * four when the stream has no duration.
	 */
	private final void updateButtons() {
		// Seek buttons are shown only in landscape.
		boolean landscape = this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
		Button exo_ffwd_max_custom = (Button) findCachedView(ResourceIds.exo_ffwd_max_custom);
		Intrinsics.checkExpressionValueIsNotNull(exo_ffwd_max_custom, "exo_ffwd_max_custom");
		// The jump-to-live button appears once playback is more than 150 s behind.
		int visibility = landscape && this.seekOffset > 150 ? View.VISIBLE : View.INVISIBLE;
		exo_ffwd_max_custom.setVisibility(visibility);
		ImageButton exo_ffwd_custom = (ImageButton) findCachedView(ResourceIds.exo_ffwd_custom);
		Intrinsics.checkExpressionValueIsNotNull(exo_ffwd_custom, "exo_ffwd_custom");
		// The step-forward button appears only when playback is more than 315 s behind, so a full
		// 15 s step still stays at least 300 s behind live; for example, offset 316 becomes 301.
		exo_ffwd_custom.setVisibility(landscape && this.seekOffset > 315 ? View.VISIBLE : View.INVISIBLE);
		ImageButton exo_rew_custom = (ImageButton) findCachedView(ResourceIds.exo_rew_custom);
		Intrinsics.checkExpressionValueIsNotNull(exo_rew_custom, "exo_rew_custom");
		// The step-back button appears while the position is more than 15 s after the start. Its
		// icon switches at offset 300, from which point each press steps back exactly 15 s.
		exo_rew_custom.setVisibility(landscape && this.elapsedSeconds - this.seekOffset > 15 ? View.VISIBLE : View.INVISIBLE);
		((ImageButton) findCachedView(ResourceIds.exo_rew_custom)).setImageResource(this.seekOffset >= 300 ? DrawableRes2.rewindShortIcon : DrawableRes2.rewindLongIcon);
		Button exo_rew_max_custom = (Button) findCachedView(ResourceIds.exo_rew_max_custom);
		Intrinsics.checkExpressionValueIsNotNull(exo_rew_max_custom, "exo_rew_max_custom");
		// The jump-to-start button shows in every landscape state.
		visibility = this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.INVISIBLE;
		exo_rew_max_custom.setVisibility(visibility);
		// Streams without a positive duration get no seek buttons at all, which overrides every
		// check above.
		if (!this.getMShouldShowSeekControls()) {
			Button hiddenFfwdMaxButton = (Button) findCachedView(ResourceIds.exo_ffwd_max_custom);
			Intrinsics.checkExpressionValueIsNotNull(hiddenFfwdMaxButton, "exo_ffwd_max_custom");
			hiddenFfwdMaxButton.setVisibility(View.INVISIBLE);
			ImageButton hiddenFfwdButton = (ImageButton) findCachedView(ResourceIds.exo_ffwd_custom);
			Intrinsics.checkExpressionValueIsNotNull(hiddenFfwdButton, "exo_ffwd_custom");
			hiddenFfwdButton.setVisibility(View.INVISIBLE);
			ImageButton hiddenRewButton = (ImageButton) findCachedView(ResourceIds.exo_rew_custom);
			Intrinsics.checkExpressionValueIsNotNull(hiddenRewButton, "exo_rew_custom");
			hiddenRewButton.setVisibility(View.INVISIBLE);
			Button hiddenRewMaxButton = (Button) findCachedView(ResourceIds.exo_rew_max_custom);
			Intrinsics.checkExpressionValueIsNotNull(hiddenRewMaxButton, "exo_rew_max_custom");
			hiddenRewMaxButton.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Formats a position given in seconds and passes it to the seek bar as its current-position
	 * text, reusing the shared formatter.
	 */
	private final void updateTimeText(int progressInS) {
		PlayerSeekBar seekBar = (LiveSeekBar) this.findCachedView(ResourceIds.exo_seek_bar);
		String timeText = Util.getStringForTime(this.timeBuilder, this.timeFormatter, progressInS * 1000L);
		Intrinsics.checkExpressionValueIsNotNull(timeText, "Util.getStringForTime(mF\u2026ter, progressInS * 1000L)");
		seekBar.setCurrentPositionProgressText(timeText);
	}

	/**
	 * One-second tick that advances the live edge by one second. Unless the player is playing in
	 * the ready state, the tick also advances seekOffset, because a paused or buffering player
	 * falls further behind live. It then redraws and posts itself again; with no player it stops
	 * without posting.
	 */
	private final void updateProgress() {
		// Prevents two ticks from being queued when this runs while another is pending.
		this.removeCallbacks(this.progressRunnable);
		if (this.getPlayer() != null) {
			++this.elapsedSeconds;
			Player player = this.getPlayer();
			if (player == null) {
				Intrinsics.throwNpe();
				throw null;
			} else {
				Intrinsics.checkExpressionValueIsNotNull(player, "player!!");
				if (player.getPlayWhenReady()) {
					player = this.getPlayer();
					if (player == null) {
						Intrinsics.throwNpe();
						throw null;
					}

					Intrinsics.checkExpressionValueIsNotNull(player, "player!!");
					// State 3 is Player.STATE_READY; while the player is ready and playing it
					// keeps pace with live, so the offset holds.
					if (player.getPlaybackState() != 3) {
						++this.seekOffset;
					}
				} else {
					++this.seekOffset;
				}

				this.updateSeekBar();
				this.updateButtons();
				this.postDelayed(this.progressRunnable, 1000L);
			}
		}
	}

	/**
	 * Looks each id up once with findViewById and keeps the result. A null lookup is stored but
	 * reads back as null, so it is tried again on the next call.
	 */
	public View findCachedView(int id) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}

		View view = (View) this.viewCache.get(id);
		if (view == null) {
			view = this.findViewById(id);
			this.viewCache.put(id, view);
		}

		return view;
	}

	@Nullable
	public final PlaybackSelectionListener getOnLiveStreamChangedListener() {
		return this.liveStreamListener;
	}

	/**
	 * Fills in the seek bar and its label once the layout's children are inflated.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.updateSeekBar();
	}
	
	public final void setOnLiveStreamChangedListener(@Nullable PlaybackSelectionListener listener) {
		this.liveStreamListener = listener;
	}

	/**
	 * Static wrappers around private members, so they can be called from outside the class.
	 */
	public static final void refreshButtons(DynamicPlayerControlView receiver) {
		receiver.updateButtons();
	}

	public static final void refreshTimeText(DynamicPlayerControlView receiver, int timeS) {
		receiver.updateTimeText(timeS);
	}

	public static final void startProgressUpdates(DynamicPlayerControlView receiver) {
		receiver.updateProgress();
	}

	public static final int getElapsedSeconds(DynamicPlayerControlView receiver) {
		return receiver.elapsedSeconds;
	}

	public static final int getSeekOffset(DynamicPlayerControlView receiver) {
		return receiver.seekOffset;
	}

	/**
	 * Follows the same path as the buttons: a target in seconds from the start goes through
	 * applySeekOffset.
	 */
	public static final void setSeekPosition(DynamicPlayerControlView receiver, int timeS) {
		receiver.applySeekOffset(timeS);
	}

	/**
	 * While set, updateSeekBar leaves the thumb's progress untouched.
	 */
	public static final void setUserSeeking(DynamicPlayerControlView receiver, boolean seeking) {
		receiver.userSeeking = seeking;
	}
}
