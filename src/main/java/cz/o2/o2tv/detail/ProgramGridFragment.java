/*
 * Concrete program grid that supplies carousel adapters and caches found views by id, with Factory
 * building instances either for a carousel filter or for programs related to one program.
 * initAdapters gives the available and the future program lists one ProgramCarouselAdapter each,
 * and a selection in either opens that program's detail. Cached views are dropped in onDestroyView
 * after the superclass has finished.
 */
package cz.o2.o2tv.detail;

import org.jetbrains.anko.BundleKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import android.view.View;

import androidx.fragment.app.Fragment;

import cz.o2.o2tv.adapter.GridAdapter;
import cz.o2.o2tv.adapters.ProgramCarouselAdapter;
import cz.o2.o2tv.core.models.unity.Carousel;
import cz.o2.o2tv.core.models.unity.Program;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import java.util.HashMap;

public final class ProgramGridFragment extends cz.o2.o2tv.fragments.ProgramGridFragment {
    public static final Factory factory = new Factory(null);
    private HashMap viewCache;

    @Override
    public void clearViews() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns null when there is no view; ids with no matching view are looked up again on every
     * call because get returns null for them.
     */
    @Override
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so the superclass can still use cached views during its own teardown.
        clearViews();
    }

    @Override
    protected void initAdapters() {
        // Two separate adapters, since each grid holds its own items.
        ProgramCarouselAdapter programCarouselAdapter = new ProgramCarouselAdapter(getContext());
        programCarouselAdapter.setItemSelectedCallback((Program program) -> {
            showProgramDetail(program);
            return Unit.INSTANCE;
        });
        setMAvailableProgramsAdapter((GridAdapter) programCarouselAdapter);
        ProgramCarouselAdapter programCarouselAdapter2 = new ProgramCarouselAdapter(getContext());
        programCarouselAdapter2.setItemSelectedCallback((Program program) -> {
            showProgramDetail(program);
            return Unit.INSTANCE;
        });
        setMFutureProgramsAdapter((GridAdapter) programCarouselAdapter2);
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The carousel's name becomes the title, and the grid type tells the superclass to filter
         * by this carousel.
         */
        public final Fragment newCarouselInstance(Carousel carousel) {
            Intrinsics.checkParameterIsNotNull(carousel, "carousel");
            Fragment programGridFragment = new ProgramGridFragment();
            programGridFragment.setArguments(BundleKt.bundleOf(TuplesKt.to("carousel", carousel), TuplesKt.to("title", carousel.getName()), TuplesKt.to("program_grid_type", ProgramGridFragment.ProgramGridTypeEnum.CAROUSEL_FILTER)));
            return programGridFragment;
        }

        public final Fragment newRelatedInstance(String str, long j2) {
            Intrinsics.checkParameterIsNotNull(str, "fragmentTitle");
            Fragment programGridFragment = new ProgramGridFragment();
            // The epg id is passed under "program_id" together with the given title and the
            // related-programs grid type.
            programGridFragment.setArguments(BundleKt.bundleOf(TuplesKt.to("program_id", Long.valueOf(j2)), TuplesKt.to("title", str), TuplesKt.to("program_grid_type", ProgramGridFragment.ProgramGridTypeEnum.RELATED_PROGRAMS)));
            return programGridFragment;
        }
    }
}
