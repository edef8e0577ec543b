/*
 * Bound reference to BaseProgramViewModel.safeRemoveRecording, wrapped as a Function0 so the
 * detail screen can pass it to runIfLoggedIn as the remove-recording action. Each instance
 * captures one view model as its receiver; invoke calls safeRemoveRecording on it and returns
 * Unit, and getOwner, getName and getSignature report the target method for Kotlin reflection.
 */
package cz.o2.o2tv.detail;

import org.jetbrains.annotations.NotNull;

import cz.o2.o2tv.viewmodel.detail.BaseProgramViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class RemoveRecordingRef extends FunctionReference implements Function0 {
    RemoveRecordingRef(BaseProgramViewModel viewModel) {
        super(0, viewModel);
    }

    @Override
    public Unit invoke() {
        this.callSafeRemoveRecording();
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
        return "safeRemoveRecording";
    }

    @NotNull
    @Override
    public final String getSignature() {
        return "safeRemoveRecording()V";
    }

    public final void callSafeRemoveRecording() {
        ((BaseProgramViewModel) this.receiver).safeRemoveRecording();
    }
}
