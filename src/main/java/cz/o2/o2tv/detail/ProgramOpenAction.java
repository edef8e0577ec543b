/*
 * Stateless two-argument action that starts playback of a program in the given activity through
 * PlayerLauncher.launchProgram, passing null for its last two arguments. The fragment hands the
 * single INSTANCE to applyIfNotNull2 together with the activity and the tapped broadcast's
 * Program.
 */
package cz.o2.o2tv.detail;

import androidx.fragment.app.FragmentActivity;

import org.jetbrains.annotations.NotNull;

import cz.o2.o2tv.core.models.unity.Program;
import cz.o2.o2tv.utils.PlayerLauncher;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ProgramOpenAction extends Lambda<Unit> implements Function2<FragmentActivity, Program, Unit> {
    public static final ProgramOpenAction INSTANCE = new ProgramOpenAction();

    ProgramOpenAction() {
        super(2);
    }

    @Override
    public Unit invoke(FragmentActivity activity, Program program) {
        this.showProgramOptions(activity, program);
        return Unit.INSTANCE;
    }

    public final void showProgramOptions(@NotNull FragmentActivity activity, @NotNull Program program) {
        PlayerLauncher.INSTANCE.launchProgram(activity, program, null, null);
    }
}
