/*
 * Base fragment supplying two carousel listeners that turn clicks on channels, movies, recordings,
 * programs, history entries, recent searches and whole carousels into fragment navigation through
 * the FragmentReplacer returned by getFragmentable(). Carousel types are dispatched through the
 * ordinal tables in CarouselTypeSwitchMaps, a separate table for each of the three carousel
 * switches. Playing a channel requires a login: a logged-out click stores the channel in
 * pendingChannel and starts the login activity with request code 7351. onActivityResult then plays
 * the channel only on RESULT_OK and clears it in every case. The two getters hand the listeners
 * out; this class does not attach them to any view itself.
 */
package cz.o2.o2tv.fragments2;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cz.o2.o2tv.activities.base.FragmentReplacer;
import cz.o2.o2tv.activities.login.LoginActivity;
import cz.o2.o2tv.carousel.CarouselViewHolder;
import cz.o2.o2tv.extensions.DateUtilsKt;
import cz.o2.o2tv.extensions.NullSafeBlocks;
import cz.o2.o2tv.core.models.LastSearchItem;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.nangu.ContentHistory;
import cz.o2.o2tv.core.models.nangu.PvrProgram;
import cz.o2.o2tv.core.models.unity.Carousel;
import cz.o2.o2tv.core.models.unity.CarouselFilter;
import cz.o2.o2tv.core.models.unity.CarouselType;
import cz.o2.o2tv.core.models.unity.Channel;
import cz.o2.o2tv.core.models.unity.ChannelWithLive;
import cz.o2.o2tv.core.models.unity.ContentType;
import cz.o2.o2tv.core.models.unity.Movie;
import cz.o2.o2tv.core.models.unity.Program;
import cz.o2.o2tv.core.models.unity.SeriesInfo;
import cz.o2.o2tv.fragments.ChannelGridFragment;
import cz.o2.o2tv.fragments.HistoryFragment;
import cz.o2.o2tv.fragments.MovieGridFragment;
import cz.o2.o2tv.fragments.ProgramGridFragment;
import cz.o2.o2tv.fragments.RecordingsFragment;
import cz.o2.o2tv.fragments.ProgramSingleGridFragment;
import cz.o2.o2tv.detail.MovieDetailFragment;
import cz.o2.o2tv.detail.ProgramDetailFragment2;
import cz.o2.o2tv.detail.PvrProgramDetailFragment;
import cz.o2.o2tv.detail.SerialDetailFragment;
import cz.o2.o2tv.carousel3.SearchFragment2;
import cz.o2.o2tv.carousel3.SubcategoryFragment;
import cz.o2.o2tv.utils.PlayerLauncher;

import java.util.Date;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public abstract class BaseContentFragment extends BaseToolbarFragment {
    /**
     * Handles clicks on single items and on carousels; each handler builds a destination fragment
     * and passes it to replaceFragment, and does nothing when getFragmentable() returns null
     * because no FragmentReplacer is attached.
     */
    private final CarouselViewHolder.CarouselItemListenerAdapter contentClickListener = new CarouselViewHolder.CarouselItemListenerAdapter() {
        @Override
        public void onChannelClick(ChannelWithLive channelWithLive) {
            Intrinsics.checkParameterIsNotNull(channelWithLive, "channelWithLive");
            // Plays the channel when logged in, otherwise remembers it and asks for login first
            final class OpenChannel extends Lambda implements Function2 {
                OpenChannel() {
                    super(2);
                }

                public final void openChannel(Channel channel, FragmentActivity activity) {
                    Intrinsics.checkParameterIsNotNull(channel, "channel");
                    Intrinsics.checkParameterIsNotNull(activity, "activity");
                    if (UserSessionStore.INSTANCE.isLoggedIn()) {
                        PlayerLauncher.INSTANCE.launchChannel(activity, channel, null);
                    } else {
                        // Kept for onActivityResult, which plays it once the login returns; the
                        // 7351 here must stay equal to the request code checked there.
                        BaseContentFragment.this.pendingChannel = channel;
                        LoginActivity.Companion.launchForResult(BaseContentFragment.this, 7351);
                    }
                }

                @Override
                public Object invoke(Object channel, Object activity) {
                    openChannel((Channel) channel, (FragmentActivity) activity);
                    return Unit.INSTANCE;
                }
            }
            // getActivity() can be null while the fragment is detached, so the channel and the
            // activity both go through the null-safe helper rather than straight to OpenChannel.
            NullSafeBlocks.applyIfNotNull2(channelWithLive.getChannel(), BaseContentFragment.this.getActivity(), new OpenChannel());
        }

        @Override
        public void onMovieClick(Movie movie) {
            Intrinsics.checkParameterIsNotNull(movie, "movie");
            FragmentReplacer fragmentable = BaseContentFragment.this.getFragmentable();
            if (fragmentable != null) {
                // The movie's watch position and play time are forwarded so the detail screen
                // starts with the movie's stored progress.
                fragmentable.replaceFragment(MovieDetailFragment.Companion.newInstance(movie.getEntityId(),
                        movie.getTitle(), movie.getWatchPosition(), movie.getPlayTime(), false), 0, 0, false, true);
            }
        }

        @Override
        public void onPvrProgramClick(PvrProgram program) {
            Intrinsics.checkParameterIsNotNull(program, "program");
            // A recording whose start-day midnight falls before the date that withIncremented(now,
            // 5, 7) returns opens in the recording detail, which also takes the PVR program id; a
            // later one opens the plain program detail keyed only by its EPG id.
            boolean before = DateUtilsKt.withDayStart(new Date(program.getStartTime()))
                    .before(DateUtilsKt.withIncremented(new Date(), 5, 7));
            // Always null; it is the value passed when the recording has no watch position.
            Integer integer = null;
            FragmentReplacer fragmentable;
            Fragment fragment;
            if (before) {
                fragmentable = BaseContentFragment.this.getFragmentable();
                if (fragmentable == null) {
                    return;
                }
                PvrProgramDetailFragment.Factory companion = PvrProgramDetailFragment.factory;
                long epgId = program.getEpgId();
                int pvrProgramId = program.getPvrProgramId();
                String title = program.getTitle();
                Double watchPosition = program.getWatchPosition();
                // The Double watch position is truncated toward zero, e.g. 125.9 becomes 125; a
                // null position stays null.
                fragment = companion.newInstance(epgId, pvrProgramId, title,
                        watchPosition != null ? Integer.valueOf((int) watchPosition.doubleValue()) : integer,
                        program.getPlayTime());
            } else {
                fragmentable = BaseContentFragment.this.getFragmentable();
                if (fragmentable == null) {
                    return;
                }
                ProgramDetailFragment2.Companion companion = ProgramDetailFragment2.Companion;
                long epgId = program.getEpgId();
                String title = program.getTitle();
                Double watchPosition = program.getWatchPosition();
                fragment = ProgramDetailFragment2.Companion.newInstance(epgId, title,
                        watchPosition != null ? Integer.valueOf((int) watchPosition.doubleValue()) : integer,
                        program.getPlayTime(), false);
            }
            fragmentable.replaceFragment(fragment, 0, 0, false, true);
        }

        @Override
        public void onCarouselClick(Carousel carousel) {
            Intrinsics.checkParameterIsNotNull(carousel, "carousel");
            // Uses table 0: PROGRAMS opens a program grid, MOVIES a filtered movie grid, and LIST
            // and CATEGORY_TV a subcategory screen. Any other type, or a null type, leaves
            // fragment null, so the click navigates nowhere.
            CarouselType type = carousel.getType();
            Fragment fragment = null;
            if (type != null) {
                switch (CarouselTypeSwitchMaps.$EnumSwitchMapping$0[type.ordinal()]) {
                    case 1:
                        fragment = ProgramGridFragment.Factory.newCarouselInstance(carousel);
                        break;
                    case 2:
                        fragment = MovieGridFragment.Factory.newCarouselFilter(carousel);
                        break;
                    case 3:
                    case 4:
                        {
                            // The subcategory screen needs the filter name; a LIST carousel with
                            // no filter, or a filter with a null name, also leaves fragment null.
                            CarouselFilter filter = carousel.getFilter();
                            if (filter != null) {
                                String name = filter.getName();
                                if (name != null) {
                                    fragment = SubcategoryFragment.Factory.create(name, carousel.getName());
                                }
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
            if (fragment != null) {
                FragmentReplacer fragmentable = BaseContentFragment.this.getFragmentable();
                if (fragmentable != null) {
                    fragmentable.replaceFragment(fragment, 0, 0, false, true);
                }
            }
        }

        @Override
        public void onContentHistoryClick(ContentHistory contentHistory) {
            Intrinsics.checkParameterIsNotNull(contentHistory, "contentHistory");
            FragmentReplacer fragmentable = BaseContentFragment.this.getFragmentable();
            if (fragmentable != null) {
                ProgramDetailFragment2.Companion companion = ProgramDetailFragment2.Companion;
                long contentId = contentHistory.getContentId();
                String fullName = contentHistory.getFullName();
                // Both values are truncated to int, e.g. a watch position of 61.7 becomes 61; a
                // null play time is passed as null.
                Integer watchPosition = (int) contentHistory.getWatchPosition();
                Double playTime = contentHistory.getPlayTime();
                fragmentable.replaceFragment(ProgramDetailFragment2.Companion.newInstance(contentId, fullName, watchPosition,
                        playTime != null ? Integer.valueOf((int) playTime.doubleValue()) : null, false), 0, 0, false, true);
            }
        }

        @Override
        public void onProgramClick(Program program) {
            Intrinsics.checkParameterIsNotNull(program, "program");
            FragmentReplacer fragmentable;
            Fragment fragment;
            // Only a SERIAL with series info opens the serial detail; a SERIAL without it falls
            // through to the ordinary program detail.
            if (program.getContentType() == ContentType.SERIAL && program.getSeriesInfo() != null) {
                fragmentable = BaseContentFragment.this.getFragmentable();
                if (fragmentable == null) {
                    return;
                }
                SerialDetailFragment.Companion companion = SerialDetailFragment.Companion;
                long epgId = program.getEpgId();
                SeriesInfo seriesInfo = program.getSeriesInfo();
                String seriesName;
                // A missing series info or series name is passed as an empty name instead of null.
                if (seriesInfo == null || (seriesName = seriesInfo.getSeriesName()) == null) {
                    seriesName = "";
                }
                fragment = companion.newInstance(epgId, seriesName);
            } else {
                fragmentable = BaseContentFragment.this.getFragmentable();
                if (fragmentable == null) {
                    return;
                }
                ProgramDetailFragment2.Companion companion = ProgramDetailFragment2.Companion;
                long epgId = program.getEpgId();
                String name = program.getName();
                PvrProgram pvrProgram = program.getPvrProgram();
                Double watchPosition;
                Integer integer;
                // Watch position and play time come from the attached PvrProgram; when the program
                // has none, both are passed as null.
                if (pvrProgram != null && (watchPosition = pvrProgram.getWatchPosition()) != null) {
                    integer = (int) watchPosition.doubleValue();
                } else {
                    integer = null;
                }
                PvrProgram pvrProgram1 = program.getPvrProgram();
                fragment = ProgramDetailFragment2.Companion.newInstance(epgId, name, integer,
                        pvrProgram1 != null ? Integer.valueOf(pvrProgram1.getPlayTime()) : null, false);
            }
            fragmentable.replaceFragment(fragment, 0, 0, false, true);
        }

        @Override
        public void onLastSearchClick(LastSearchItem lastSearchItem) {
            Intrinsics.checkParameterIsNotNull(lastSearchItem, "lastSearchItem");
            FragmentReplacer fragmentable = BaseContentFragment.this.getFragmentable();
            if (fragmentable != null) {
                // Unlike the other handlers, this passes false as the last replaceFragment flag.
                fragmentable.replaceFragment(SearchFragment2.Factory.newInstance(lastSearchItem.getTitle()), 0, 0, false, false);
            }
        }

        @Override
        public void onShowAllClick(Carousel carousel) {
            Intrinsics.checkParameterIsNotNull(carousel, "carousel");
            // Uses table 1. Unlike onCarouselClick, a null type and any type outside the four
            // numbered cases still navigate, to an unfiltered movie grid with the flags (true,
            // false).
            CarouselType type = carousel.getType();
            Fragment fragment = null;
            if (type != null) {
                switch (CarouselTypeSwitchMaps.$EnumSwitchMapping$1[type.ordinal()]) {
                    case 1:
                    case 2:
                        {
                            // LIST and CATEGORY_TV need a filter name here too; without one,
                            // nothing opens.
                            CarouselFilter filter = carousel.getFilter();
                            if (filter != null) {
                                String name = filter.getName();
                                if (name != null) {
                                    fragment = SubcategoryFragment.Factory.create(name, carousel.getName());
                                }
                            }
                            break;
                        }
                    case 3:
                        fragment = ProgramGridFragment.Factory.newCarouselInstance(carousel);
                        break;
                    case 4:
                        {
                            // Only the presence of the adultsOnly key matters, not its value. With
                            // the key, a movie grid with the flags (false, true) opens only when a
                            // filter exists, and nothing opens otherwise; without the key, the
                            // filtered movie grid opens.
                            Map<String, String> options = carousel.getOptions();
                            if (options != null && options.containsKey("adultsOnly")) {
                                if (carousel.getFilter() != null) {
                                    fragment = MovieGridFragment.Factory.newCarouselMovies(carousel, false, true);
                                }
                                break;
                            }
                            fragment = MovieGridFragment.Factory.newCarouselFilter(carousel);
                            break;
                        }
                    default:
                        fragment = MovieGridFragment.Factory.newCarouselMovies(carousel, true, false);
                        break;
                }
            } else {
                fragment = MovieGridFragment.Factory.newCarouselMovies(carousel, true, false);
            }
            if (fragment != null) {
                FragmentReplacer fragmentable = BaseContentFragment.this.getFragmentable();
                if (fragmentable != null) {
                    fragmentable.replaceFragment(fragment, 0, 0, false, true);
                }
            }
        }
    };
    /**
     * Handles taps on a carousel title; it covers the most types of the three switches, through
     * table 2.
     */
    private final CarouselViewHolder.NoOpListener carouselClickListener = new CarouselViewHolder.NoOpListener() {
        @Override
        public void onCarouselTitleClick(Carousel carousel) {
            Intrinsics.checkParameterIsNotNull(carousel, "carousel");
            CarouselType type = carousel.getType();
            Fragment fragment = null;
            if (type != null) {
                // Case numbers come from table 2, e.g. CHANNELS is 1, HISTORY 7 and USER_SERIES
                // 11; types absent from that table, or a null type, leave fragment null.
                switch (CarouselTypeSwitchMaps.$EnumSwitchMapping$2[type.ordinal()]) {
                    case 1:
                        fragment = ChannelGridFragment.Companion.newCarouselInstance(carousel.getName());
                        break;
                    case 2:
                    case 3:
                        {
                            CarouselFilter filter = carousel.getFilter();
                            if (filter != null) {
                                String name = filter.getName();
                                if (name != null) {
                                    fragment = SubcategoryFragment.Factory.create(name, carousel.getName());
                                }
                            }
                            break;
                        }
                    case 4:
                        fragment = ProgramGridFragment.Factory.newCarouselInstance(carousel);
                        break;
                    case 5:
                        fragment = ProgramGridFragment.Factory.newCarouselInstance(carousel);
                        break;
                    case 6:
                        // Same adultsOnly rule as onShowAllClick: with the key, a movie grid opens
                        // only if the carousel has a filter; with no options or no key, the
                        // filtered movie grid opens.
                        if (carousel.getOptions() != null) {
                            Map<String, String> options = carousel.getOptions();
                            if (options == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                            if (options.containsKey("adultsOnly")) {
                                if (carousel.getFilter() != null) {
                                    fragment = MovieGridFragment.Factory.newCarouselMovies(carousel, false, true);
                                }
                                break;
                            }
                        }
                        fragment = MovieGridFragment.Factory.newCarouselFilter(carousel);
                        break;
                    case 7:
                        fragment = HistoryFragment.Companion.newInstance(carousel.getName());
                        break;
                    case 8:
                    // MY_MOVIES and PURCHASED both open the unfiltered movie grid with the flags
                    // (true, false).
                    case 9:
                        fragment = MovieGridFragment.Factory.newCarouselMovies(carousel, true, false);
                        break;
                    case 10:
                        // The recordings screen ignores the carousel and is built without its
                        // name.
                        fragment = RecordingsFragment.Companion.newInstance();
                        break;
                    case 11:
                        fragment = ProgramSingleGridFragment.Companion.newUserSeriesInstance(carousel.getName());
                        break;
                    default:
                        break;
                }
            }
            if (fragment != null) {
                FragmentReplacer fragmentable = BaseContentFragment.this.getFragmentable();
                if (fragmentable != null) {
                    fragmentable.replaceFragment(fragment, 0, 0, false, true);
                }
            }
        }
    };
    /**
     * Channel waiting for a login to finish; it is set only when a logged-out user taps a channel
     * and is cleared on any result for request code 7351.
     */
    private Channel pendingChannel;

    public CarouselViewHolder.CarouselItemListenerAdapter getContentClickListener() {
        return this.contentClickListener;
    }

    public CarouselViewHolder.NoOpListener getCarouselClickListener() {
        return this.carouselClickListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7351) {
            // -1 is Activity.RESULT_OK. The field is cleared before the launch, so a repeated
            // result cannot play the same channel twice.
            if (resultCode == -1) {
                Channel pendingChannel2 = this.pendingChannel;
                if (pendingChannel2 == null || this.pendingChannel == null) {
                    this.pendingChannel = null;
                } else {
                    this.pendingChannel = null;
                    PlayerLauncher launcher = PlayerLauncher.INSTANCE;
                    FragmentActivity activity = getActivity();
                    // Launching the player requires an attached activity; a null activity at this
                    // point throws NullPointerException.
                    if (activity == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                    launcher.launchChannel(activity, pendingChannel2, null);
                }
            } else {
                this.pendingChannel = null;
            }
        }
        // The superclass receives every result, including 7351 after it has been handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }
}
