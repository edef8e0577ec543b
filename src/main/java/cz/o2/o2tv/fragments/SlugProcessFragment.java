/*
 * Resolves a slug to a carousel and then navigates to a screen that fits it. onCreate asks a
 * fragment-scoped CarouselViewModel to load the carousel named by the "extra-slug" argument.
 * onViewCreated observes the resulting carousel, and onDestroyView removes the observers. Each
 * carousel that arrives makes the host replace the content first with the home screen and then,
 * when a screen can be chosen for the carousel type, with that screen. The view model must be set
 * in onCreate before the view methods run, or they throw.
 */
package cz.o2.o2tv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import cz.o2.o2tv.R;
import cz.o2.o2tv.activities.base.FragmentReplacer;
import cz.o2.o2tv.core.models.unity.Carousel;
import cz.o2.o2tv.core.models.unity.CarouselFilter;
import cz.o2.o2tv.core.models.unity.CarouselType;
import cz.o2.o2tv.viewmodel.CarouselViewModel;
import cz.o2.o2tv.fragments2.BaseFragmentableFragment;
import cz.o2.o2tv.carousel3.SubcategoryFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import java.util.HashMap;

public final class SlugProcessFragment extends BaseFragmentableFragment
{

    /**
     * A single factory instance; the marker argument is passed as null.
     */
    public static final SlugProcessFragment.SlugFragmentFactory Companion =
            new SlugProcessFragment.SlugFragmentFactory((DefaultConstructorMarker) null);
    /**
     * Set in onCreate; every later use throws UninitializedPropertyAccessException if it is still
     * null.
     */
    private CarouselViewModel viewModel;
    private HashMap viewCache;

    // Lets the anonymous observer reach the host's fragment replacer.
    public static final FragmentReplacer hostOf(SlugProcessFragment fragment) {
        return fragment.getFragmentable();
    }

    /**
     * Observes with the fragment itself as lifecycle owner, so the observer stays registered until
     * onDestroyView removes it or the fragment is destroyed.
     */
    private final void observeCarousel() {
        CarouselViewModel model = this.viewModel;
        if (model != null) {
            model.getCarousel().observe(this, new Observer<Carousel>() {
                @Override
                public final void onChanged(Carousel carousel) {
                    CarouselType carouselType;
                    // A null carousel leaves the type null, so no target screen is chosen and only
                    // the home screen is shown.
                    if (carousel != null) {
                        carouselType = carousel.getType();
                    } else {
                        carouselType = null;
                    }

                    Fragment fragment = null;
                    if (carouselType != null) {
                        // PROGRAMS and MOVIES map to their grid screens. CATEGORY_TV and LIST need
                        // a filter with a name, or no screen is chosen. Any other type chooses
                        // none.
                        switch (carouselType) {
                            case PROGRAMS:
                                fragment = ProgramGridFragment.Factory.newCarouselInstance(carousel);
                                break;
                            case MOVIES:
                                fragment = MovieGridFragment.Factory.newCarouselFilter(carousel);
                                break;
                            case CATEGORY_TV:
                            case LIST:
                                CarouselFilter filter = carousel.getFilter();
                                if (filter != null) {
                                    String name = filter.getName();
                                    if (name != null) {
                                        fragment = SubcategoryFragment.Factory.create(name, carousel.getName());
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // If there is no host replacer, neither replacement happens.
                    FragmentReplacer replacer = SlugProcessFragment.hostOf(SlugProcessFragment.this);
                    if (replacer != null) {
                        // The last two arguments are the default-argument mask and marker.
                        replacer.replaceFragment(HomeFragment.Companion.newInstance(), 0, 0, true, false);
                        if (fragment != null) {
                            replacer.replaceFragment(fragment, 0, 0, false, true);
                        }
                    }

                }
            });
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
            throw null;
        }
    }

    @Override
    public void clearViews() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is scoped to this fragment, so a recreated view works with the same instance.
        ViewModel model = ViewModelProviders.of(this).get(CarouselViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(model, "ViewModelProviders.of(th…essViewModel::class.java)");
        this.viewModel = (CarouselViewModel) model;
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // With no arguments, or no slug among them, nothing is requested here.
            String slug = arguments.getString("extra-slug");
            if (slug != null) {
                CarouselViewModel currentModel = this.viewModel;
                if (currentModel != null) {
                    Intrinsics.checkExpressionValueIsNotNull(slug, "it");
                    currentModel.loadCarousel(slug);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
                    throw null;
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_slug_process, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CarouselViewModel model = this.viewModel;
        if (model != null) {
            // The observer was registered with the fragment as owner, not the view. Removing it
            // here keeps a recreated view from adding a second observer and navigating twice.
            model.getCarousel().removeObservers(this);
            this.clearViews();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
            throw null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        this.observeCarousel();
    }

    public static final class SlugFragmentFactory
    {

        private SlugFragmentFactory() {
        }

        public SlugFragmentFactory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Wraps the slug in the argument bundle under "extra-slug", the key that onCreate reads.
         */
        public final Fragment newInstance(String slug) {
            Intrinsics.checkParameterIsNotNull(slug, "slug");
            Fragment fragment = new SlugProcessFragment();
            Bundle args = new Bundle();
            args.putString("extra-slug", slug);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
