/*
 * Creates Material Snackbars on a CoordinatorLayout, optionally with an action button, an action
 * callback and a dismissal callback. createUndoSnackbar supplies the undo label and delegates to
 * createSnackbarWithAction, which builds on createSnackbar and attaches two small listener classes
 * that call the optional functions only when they are set. The $default variants fill in omitted
 * arguments from a bit mask before delegating. Snackbars are returned without being shown, so
 * callers call show themselves.
 */
package cz.o2.o2tv.dialogs;

import android.content.Context;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Helper for creating Snackbars with ease
 */
public final class SnackbarHelper {

    /**
     * Single shared instance; the constructor is private.
     */
    public static final SnackbarHelper instance = new SnackbarHelper();

    private SnackbarHelper() {
    }

    /**
     * Bit 4 of the mask means duration was omitted, so 0 is used, which is Snackbar.LENGTH_LONG.
     */
    public static Snackbar createSnackbar$default(SnackbarHelper snackbarHelper, CoordinatorLayout coordinatorLayout, String str, int i, int i2, Object obj) {
        if ((i2 & 4) != 0) {
            i = 0;
        }
        return snackbarHelper.createSnackbar(coordinatorLayout, str, i);
    }

    /**
     * Bits 16, 32 and 64 mark the action, the dismissal callback and the duration as omitted,
     * which gives null, null and 0. For example, mask 48 keeps the passed duration but drops both
     * callbacks.
     */
    public static Snackbar createSnackbarWithAction$default(SnackbarHelper snackbarHelper, Context context, CoordinatorLayout coordinatorLayout, String str, String str2, Function0 function0, Function1 function1, int i, int i2, Object obj) {
        Function0 function02;
        Function1 function12;
        int i3 = 0;
        if ((i2 & 16) != 0) {
            function02 = null;
        } else {
            function02 = function0;
        }
        if ((i2 & 32) != 0) {
            function12 = null;
        } else {
            function12 = function1;
        }
        if ((i2 & 64) == 0) {
            i3 = i;
        }
        return snackbarHelper.createSnackbarWithAction(context, coordinatorLayout, str, str2, function02, function12, i3);
    }

    /**
     * Same scheme shifted down one bit (8, 16 and 32) because this method takes no action-text
     * parameter.
     */
    public static Snackbar createUndoSnackbar$default(SnackbarHelper snackbarHelper, Context context, CoordinatorLayout coordinatorLayout, String str, Function0 function0, Function1 function1, int i, int i2, Object obj) {
        Function0 function02;
        Function1 function12;
        int i3 = 0;
        if ((i2 & 8) != 0) {
            function02 = null;
        } else {
            function02 = function0;
        }
        if ((i2 & 16) != 0) {
            function12 = null;
        } else {
            function12 = function1;
        }
        if ((i2 & 32) == 0) {
            i3 = i;
        }
        return snackbarHelper.createUndoSnackbar(context, coordinatorLayout, str, function02, function12, i3);
    }

    public final Snackbar createSnackbar(CoordinatorLayout coordinatorLayout, String message, int duration) {
        Intrinsics.checkParameterIsNotNull(coordinatorLayout, "coordinatorLayout");
        Intrinsics.checkParameterIsNotNull(message, "message");
        Snackbar makeAndWrap = Snackbar.make(coordinatorLayout, message, duration);
        Intrinsics.checkExpressionValueIsNotNull(makeAndWrap, "Snackbar.make(coordinato…ayout, message, duration)");
        return makeAndWrap;
    }

    /**
     * Either function may be null. The action button then still appears and closes the Snackbar
     * but calls nothing, and dismissal notifies nobody.
     */
    public final Snackbar createSnackbarWithAction(Context context, CoordinatorLayout coordinatorLayout, String message, String actionText, Function0<Unit> function0, Function1<? super Integer, Unit> function1, int duration) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(coordinatorLayout, "coordinatorLayout");
        Intrinsics.checkParameterIsNotNull(message, "message");
        Intrinsics.checkParameterIsNotNull(actionText, "actionText");
        Snackbar setAction = createSnackbar(coordinatorLayout, message, duration).setActionTextColor(ContextCompat.getColor(context, R.color.cornflowerBlue)).addCallback(new SnackbarHelper$createSnackbarWithAction$1(function1)).setAction(actionText, new SnackbarHelper$createSnackbarWithAction$2(function0));
        Intrinsics.checkExpressionValueIsNotNull(setAction, "createSnackBar(coordinat…xt, { action?.invoke() })");
        return setAction;
    }

    public final Snackbar createUndoSnackbar(Context context, CoordinatorLayout coordinatorLayout, String message, Function0<Unit> function0, Function1<? super Integer, Unit> function1, int duration) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(coordinatorLayout, "coordinatorLayout");
        Intrinsics.checkParameterIsNotNull(message, "message");
        // A null label becomes an empty string, and Snackbar shows no action button for empty
        // action text.
        String string = L.getString("snackbar.action.undo");
        if (string == null) {
            string = "";
        }
        return createSnackbarWithAction(context, coordinatorLayout, message, string, function0, function1, duration);
    }

    /**
     * Forwards the dismissal event code, such as a timeout or an action press, to the optional
     * callback.
     */
    public final class SnackbarHelper$createSnackbarWithAction$1 extends Snackbar.Callback {
        final Function1 $onDismissed;

        SnackbarHelper$createSnackbarWithAction$1(Function1 onDismissed) {
            this.$onDismissed = onDismissed;
        }

        @Override
        public void onDismissed(Snackbar snackbar, int event) {
            Function1 function1 = this.$onDismissed;
            if (function1 != null) {
                Unit result = (Unit) function1.invoke(Integer.valueOf(event));
            }
        }
    }

    /**
     * Runs the optional action on click; with a null action the click does nothing beyond the
     * Snackbar's own dismissal.
     */
    final class SnackbarHelper$createSnackbarWithAction$2 implements View.OnClickListener {
        final Function0 $action;

        SnackbarHelper$createSnackbarWithAction$2(Function0 action) {
            this.$action = action;
        }

        @Override
        public final void onClick(View it) {
            Function0 function0 = this.$action;
            if (function0 != null) {
                Unit result = (Unit) function0.invoke();
            }
        }
    }
}
