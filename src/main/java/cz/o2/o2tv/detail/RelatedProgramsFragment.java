/*
 * Program detail screen whose related-program carousel opens another RelatedProgramsFragment for
 * the tapped program. That replacement carries the program's epg id, name and, when a PVR
 * recording exists, its watch position and play time as progress values. openProgramFragment
 * instead opens a related-programs grid built by ProgramGridFragment.factory. Both replacements go
 * through getFragmentable and do nothing while it returns null.
 */
package cz.o2.o2tv.detail;

import org.jetbrains.anko.BundleKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import android.view.View;

import androidx.fragment.app.Fragment;

import cz.o2.o2tv.activities.base.FragmentReplacer;
import cz.o2.o2tv.adapters.ProgramCarouselAdapter;
import cz.o2.o2tv.core.models.nangu.PvrProgram;
import cz.o2.o2tv.core.models.unity.Program;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import java.util.HashMap;

public final class RelatedProgramsFragment extends ProgramDetailFragment2 {
  private HashMap viewCache;
  public static final Factory Companion = new Factory(null);

  public static final void openRelatedProgram(RelatedProgramsFragment fragment, Program program) {
    fragment.onRelatedEpisodeClick(program);
  }

  /**
   * Progress is the watch position truncated to an int, e.g. 125.9 becomes 125, and is null when
   * there is no PVR program or no position; progressMax is the play time or null.
   */
  private final void onRelatedEpisodeClick(Program program) {
    FragmentReplacer fragmentReplacer = getFragmentable();
    if (fragmentReplacer != null) {
      Factory factory = Companion;
      long epgId = program.getEpgId();
      String name = program.getName();
      PvrProgram pvrProgram = program.getPvrProgram();
      Double watchPosition;
      Integer progress;
      if (pvrProgram != null && (watchPosition = pvrProgram.getWatchPosition()) != null) {
        progress = (int) watchPosition.doubleValue();
      } else {
        progress = null;
      }
      PvrProgram pvrProgram2 = program.getPvrProgram();
      Integer progressMax = pvrProgram2 != null ? Integer.valueOf(pvrProgram2.getPlayTime()) : null;
      fragmentReplacer.replaceFragment(factory.newInstance(epgId, name, progress, progressMax), 0, 0, false, true);
    }
  }

  @Override
  public void openProgramFragment(Program program, String str) {
    Intrinsics.checkParameterIsNotNull(program, "program");
    Intrinsics.checkParameterIsNotNull(str, "fragmentTitle");
    FragmentReplacer fragmentReplacer = getFragmentable();
    if (fragmentReplacer != null) {
      // The grid is built from the program's epg id and the given title.
      fragmentReplacer.replaceFragment(ProgramGridFragment.factory.newRelatedInstance(str, program.getEpgId()), 0, 0, false, true);
    }
  }

  @Override
  public void clearViews() {
    HashMap hashMap = this.viewCache;
    if (hashMap != null) {
      hashMap.clear();
    }
  }

  @Override
  public void initRelatedAdapter() {
    // The selection callback routes through openRelatedProgram, so a tap opens a new
    // related-programs fragment.
    ProgramCarouselAdapter programCarouselAdapter = new ProgramCarouselAdapter(null, 1, null);
    programCarouselAdapter.setItemSelectedCallback((Program program) -> {
      openRelatedProgram(this, program);
      return Unit.INSTANCE;
    });
    setRelatedProgramsAdapter(programCarouselAdapter);
  }

  /**
   * Returns null when there is no view; a missing id is looked up again on each call.
   */
  @Override
  public View findViewCached(int id) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }
    View view = (View) viewCache.get(Integer.valueOf(id));
    if (view == null) {
      View view2 = getView();
      if (view2 == null) {
        return null;
      }
      view = view2.findViewById(id);
      viewCache.put(Integer.valueOf(id), view);
    }
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cached views are cleared after super so teardown in the superclass can still reach them.
    clearViews();
  }

  public static final class Factory {
    private Factory() {
    }

    public Factory(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Only programName is checked for null; progress and progressMax may be null and are stored as
     * given.
     */
    public final Fragment newInstance(long epgId, String programName, Integer progress, Integer progressMax) {
      Intrinsics.checkParameterIsNotNull(programName, "programName");
      Fragment relatedProgramsFragment = new RelatedProgramsFragment();
      relatedProgramsFragment.setArguments(
          BundleKt.bundleOf(TuplesKt.to("program_id", epgId), TuplesKt.to("program_name", programName),
              TuplesKt.to("progress", progress),
              TuplesKt.to("progressMax", progressMax)));
      return relatedProgramsFragment;
    }
  }
}
