/*
 * Bound reference to BaseProgramViewModel.undoRemoveRecording, wrapped as a Function0 and used as
 * the undo action of the snackbar shown after a recording is removed. Each instance captures one
 * view model as its receiver; invoke calls undoRemoveRecording on it and returns Unit, and the
 * reflection getters describe that method.
 */
package cz.o2.o2tv.detail;

import org.jetbrains.annotations.NotNull;

import cz.o2.o2tv.viewmodel.detail.BaseProgramViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class UndoRemoveRecordingRef extends FunctionReference implements Function0 {
    UndoRemoveRecordingRef(BaseProgramViewModel viewModel) {
        super(0, viewModel);
    }

    @Override
    public Unit invoke() {
        this.callUndoRemoveRecording();
        return Unit.INSTANCE;
    }

    @NotNull
    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(BaseProgramViewModel.class);
    }

    @NotNull
    @Override
    public final String getName() {
        return "undoRemoveRecording";
    }

    @NotNull
    @Override
    public final String getSignature() {
        return "undoRemoveRecording()V";
    }

    public final void callUndoRemoveRecording() {
        ((BaseProgramViewModel) this.receiver).undoRemoveRecording();
    }
}
