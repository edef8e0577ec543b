/*
 * Holds the selectable video bitrates, audio locales and subtitle locales of a player's loaded
 * tracks, each as a possibly null set of SelectableValue. Companion.createFromTracks walks the
 * mapped renderers and asks the player for each renderer's track type. It then fills one set per
 * type through TrackSelectionUtilsKt. equals, hashCode and toString work over the three sets.
 */
package cz.pelvalin.o2.o2tv.player.model;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import cz.pelvalin.o2.o2tv.player.trackutils.TrackSelectionUtilsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;

public final class TrackFormats {

        public static final Companion Companion = new Companion(null);
    /**
     * Each set is null when no matching renderer was found; createFromTracks adds an extra entry
     * to the bitrate and subtitle sets.
     */
    private final Set<SelectableValue<Integer>> videoBitrates;
    private final Set<SelectableValue<Locale>> audioLocales;
    private final Set<SelectableValue<Locale>> subtitleLocales;

    public TrackFormats() {
        // Mask 7 sets all three default bits, so every set starts as null.
        this(null, null, null, 7, null);
    }

    public TrackFormats(Set<SelectableValue<Integer>> videoBitrates, Set<SelectableValue<Locale>> audioLocales, Set<SelectableValue<Locale>> subtitleLocales) {
        this.videoBitrates = videoBitrates;
        this.audioLocales = audioLocales;
        this.subtitleLocales = subtitleLocales;
    }

    /**
     * Bits 1, 2 and 4 default the video, audio and subtitle sets to null.
     */
    public /* synthetic */ TrackFormats(Set videoBitrates, Set audioLocales, Set subtitleLocales, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : videoBitrates, (mask & 2) != 0 ? null : audioLocales, (mask & 4) != 0 ? null : subtitleLocales);
    }

    public final Set<SelectableValue<Locale>> getAudioLocales() {
        return this.audioLocales;
    }

    public final Set<SelectableValue<Locale>> getSubtitleLocales() {
        return this.subtitleLocales;
    }

    public final Set<SelectableValue<Integer>> getVideoBitrates() {
        return this.videoBitrates;
    }

    /**
     * Intrinsics.areEqual treats two null sets as equal, and Set equality matches sets with equal
     * elements whatever their implementation.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof TrackFormats) {
                TrackFormats trackFormats = (TrackFormats) obj;
                if (Intrinsics.areEqual(this.videoBitrates, trackFormats.videoBitrates) && Intrinsics.areEqual(this.audioLocales, trackFormats.audioLocales) && Intrinsics.areEqual(this.subtitleLocales, trackFormats.subtitleLocales)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Computes ((video * 31) + audio) * 31 + subtitle, with null counting as 0; hashes 1, 2 and 3
     * give (31 + 2) * 31 + 3 = 1026.
     */
    public int hashCode() {
        Set<SelectableValue<Integer>> videoBitrates = this.videoBitrates;
        int subtitleHash = 0;
        int videoHash = (videoBitrates != null ? videoBitrates.hashCode() : 0) * 31;
        Set<SelectableValue<Locale>> audioLocales = this.audioLocales;
        int audioHash = (videoHash + (audioLocales != null ? audioLocales.hashCode() : 0)) * 31;
        Set<SelectableValue<Locale>> subtitleLocales = this.subtitleLocales;
        if (subtitleLocales != null) {
            subtitleHash = subtitleLocales.hashCode();
        }
        return audioHash + subtitleHash;
    }

    public String toString() {
        return "TrackFormats(videoBitrates=" + this.videoBitrates + ", audioLocales=" + this.audioLocales + ", subtitleLocales=" + this.subtitleLocales + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A null mappedTrackInfo or a null player leaves all three sets null; the method always
         * returns a new TrackFormats.
         */
        public static TrackFormats createFromTracks(SimpleExoPlayer simpleExoPlayer, MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
            SortedSet<SelectableValue<Integer>> selectableBitrates = null;
            SortedSet<SelectableValue<Locale>> selectableLocales;
            SortedSet<SelectableValue<Locale>> allSelectableLocales;
            if (mappedTrackInfo != null) {
                int rendererCount = mappedTrackInfo.getRendererCount();
                selectableBitrates = null;
                selectableLocales = null;
                allSelectableLocales = null;
                int rendererIndex = 0;
                // Renderers are classified by ExoPlayer track type: 1 audio, 2 video, 3 text;
                // other types are skipped. A later renderer of the same type replaces the set an
                // earlier one produced.
                while (rendererIndex < rendererCount) {
                    Integer num;
                    if (simpleExoPlayer != null) {
                        try {
                            num = Integer.valueOf(simpleExoPlayer.getRendererType(rendererIndex));
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            break;
                        }
                    } else {
                        num = null;
                    }
                    if (num == null || num.intValue() != 1) {
                        if (num == null || num.intValue() != 2) {
                            if (num != null && num.intValue() == 3) {
                                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                                // Throws Kotlin's exception if the mapped info returns null track
                                // groups.
                                Intrinsics.checkExpressionValueIsNotNull(trackGroups, "it.getTrackGroups(i)");
                                allSelectableLocales = TrackSelectionUtilsKt.getSelectableLocales(trackGroups);
                                if (allSelectableLocales != null) {
                                    // Adds an unselected Locale.ROOT entry to every subtitle set
                                    // that was built.
                                    allSelectableLocales.add(new SelectableValue<>(RootLocaleHolder.Companion.getRoot(), false, 2, null));
                                }
                            }
                        } else {
                            TrackGroupArray videoTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                            Intrinsics.checkExpressionValueIsNotNull(videoTrackGroups, "it.getTrackGroups(i)");
                            selectableBitrates = TrackSelectionUtilsKt.getSelectableBitrates(videoTrackGroups);
                            if (selectableBitrates != null) {
                                // Adds an unselected Integer.MAX_VALUE entry to every bitrate set
                                // that was built.
                                selectableBitrates.add(new SelectableValue<>(Integer.valueOf(Integer.MAX_VALUE), false, 2, null));
                            }
                        }
                    } else {
                        TrackGroupArray audioTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                        Intrinsics.checkExpressionValueIsNotNull(audioTrackGroups, "it.getTrackGroups(i)");
                        // Audio locales get no extra entry, unlike the video and subtitle sets.
                        selectableLocales = TrackSelectionUtilsKt.getSelectableLocales(audioTrackGroups);
                    }
                    rendererIndex++;
                }
            } else {
                selectableLocales = null;
                allSelectableLocales = null;
            }
            return new TrackFormats(selectableBitrates, selectableLocales, allSelectableLocales);
        }
    }
}
