/*
 * Wraps BaseProgramViewModel.addRecording as a zero-argument function bound to one view model, so
 * the detail screen can pass it around as a Function0 action. Calling invoke runs addRecording on
 * the captured receiver and returns Unit, while getOwner, getName and getSignature describe the
 * target method for Kotlin reflection.
 */
package cz.o2.o2tv.detail;

import org.jetbrains.annotations.NotNull;

import cz.o2.o2tv.viewmodel.detail.BaseProgramViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class AddRecordingRef extends FunctionReference implements Function0 {
    AddRecordingRef(BaseProgramViewModel viewModel) {
        // Arity 0, with the view model as the bound receiver that callAddRecording casts back.
        super(0, viewModel);
    }

    @Override
    public Unit invoke() {
        this.callAddRecording();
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
        return "addRecording";
    }

    @NotNull
    @Override
    public final String getSignature() {
        return "addRecording()V";
    }

    public final void callAddRecording() {
        ((BaseProgramViewModel) this.receiver).addRecording();
    }
}
