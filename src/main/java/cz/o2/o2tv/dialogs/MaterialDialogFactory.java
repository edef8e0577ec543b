/*
 * Builds preconfigured MaterialDialog.Builder instances that all start from the shared color
 * scheme in createBaseDialog, then adds titles, content and button labels. Each text comes from
 * L.getString for a fixed key, and a null result is replaced by a fallback, which is an empty
 * string everywhere except the edit dialog. The builders are returned without being built, so
 * callers add callbacks and then build or show them.
 */
package cz.o2.o2tv.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.R;

import kotlin.jvm.internal.Intrinsics;

public final class MaterialDialogFactory {
    /**
     * instance and INSTANCE refer to the same object; the private constructor keeps it the only
     * one.
     */
    public static final MaterialDialogFactory instance = new MaterialDialogFactory();
    public static final MaterialDialogFactory INSTANCE = instance;

    private MaterialDialogFactory() {
    }

    /**
     * Bit 2 of mask set means play was omitted, so it defaults to true and the play title is
     * chosen. For example, mask 2 with play false still gives the play title. marker is ignored.
     */
    public static MaterialDialog.Builder createUpsellDialog$default(MaterialDialogFactory materialDialogFactory, Context context, boolean play, int mask, Object marker) {
        if ((mask & 2) != 0) {
            play = true;
        }
        return materialDialogFactory.createUpsellDialog(context, play);
    }

    /**
     * All other builders here start from this one, so a color change here affects every dialog
     * they create.
     */
    public final MaterialDialog.Builder createBaseDialog(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.backgroundColorRes(R.color.primary);
        builder.dividerColorRes(R.color.primary);
        // -1 is opaque white in ARGB.
        builder.titleColor(-1);
        builder.positiveColorRes(R.color.lightBlue);
        builder.negativeColorRes(R.color.lightBlue);
        // The widget tint is red, unlike the light blue used for the three button colors.
        builder.widgetColorRes(R.color.red100);
        builder.neutralColorRes(R.color.lightBlue);
        Intrinsics.checkExpressionValueIsNotNull(builder, "MaterialDialog.Builder(c\u2026lorRes(R.color.lightBlue)");
        return builder;
    }

    public final MaterialDialog.Builder createEditDialog(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        MaterialDialog.Builder builder = createBaseDialog(context);
        // Unlike the other dialogs here, this one falls back to English labels when a key yields
        // null.
        String string = L.getString("program.user.channel.groups.edit.number.dialog.title");
        if (string == null) {
            string = "Edit";
        }
        builder.title(string);
        // Accepted input length is 1 to 3 characters, inclusive.
        builder.inputRange(1, 3);
        String string2 = L.getString("dialog.close");
        if (string2 == null) {
            string2 = "Close";
        }
        builder.negativeText(string2);
        // The positive button reuses the dialog.ok key, but its fallback is "Save" rather than an
        // OK label.
        String string3 = L.getString("dialog.ok");
        if (string3 == null) {
            string3 = "Save";
        }
        builder.positiveText(string3);
        Intrinsics.checkExpressionValueIsNotNull(builder, "createDialog(context)\n\t\t\u2026eys.DIALOG_OK) ?: \"Save\")");
        return builder;
    }

    public final MaterialDialog.Builder createUpsellDialog(Context context, boolean play) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // play chooses between the play and the record upsell titles; the buttons are the same in
        // both cases.
        String title = play ? L.getString("detail.alert.upsell.play.title") : L.getString("detail.alert.upsell.record.title");
        if (title == null) {
            title = "";
        }
        MaterialDialog.Builder builder = createBaseDialog(context);
        builder.title(title);
        String string = L.getString("dialog.cancel");
        if (string == null) {
            string = "";
        }
        builder.negativeText(string);
        String string2 = L.getString("detail.alert.upsell.button.positive");
        if (string2 == null) {
            string2 = "";
        }
        builder.positiveText(string2);
        Intrinsics.checkExpressionValueIsNotNull(builder, "createDialog(context)\n\t\t\u2026F_BUTTON_POSITIVE) ?: \"\")");
        return builder;
    }

    public final MaterialDialog.Builder createRemoveDialog(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        MaterialDialog.Builder builder = createBaseDialog(context);
        String string = L.getString("program.user.channel.groups.remove.dialog.title");
        if (string == null) {
            string = "";
        }
        builder.title(string);
        String string2 = L.getString("program.user.channel.groups.remove.dialog.content");
        if (string2 == null) {
            string2 = "";
        }
        builder.content(string2);
        String string3 = L.getString("profile.dialog.option.remove");
        if (string3 == null) {
            string3 = "";
        }
        builder.positiveText(string3);
        String string4 = L.getString("dialog.close");
        if (string4 == null) {
            string4 = "";
        }
        builder.negativeText(string4);
        Intrinsics.checkExpressionValueIsNotNull(builder, "createDialog(context)\n\t\t\u2026Keys.DIALOG_CLOSE) ?: \"\")");
        return builder;
    }

    public final MaterialDialog.Builder createCredentialsLoadingDialog(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        MaterialDialog.Builder builder = createBaseDialog(context);
        String string = L.getString("login.credentials.loading.dialog.title");
        if (string == null) {
            string = "";
        }
        builder.title(string);
        String string2 = L.getString("login.credentials.relogin.dialog.content");
        if (string2 == null) {
            string2 = "";
        }
        builder.content(string2);
        // Indeterminate progress with a max of 0, and no buttons are set; together with the
        // outside-touch setting below, a tap beside the dialog does not close it while loading.
        builder.progress(true, 0);
        builder.canceledOnTouchOutside(false);
        Intrinsics.checkExpressionValueIsNotNull(builder, "createDialog(context)\n\t\t\u2026eledOnTouchOutside(false)");
        return builder;
    }

    public final MaterialDialog.Builder createWifiRestrictionDialog(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        MaterialDialog.Builder builder = createBaseDialog(context);
        String string = L.getString("player.dialog.wifirestriction.title");
        if (string == null) {
            string = "";
        }
        builder.title(string);
        String string2 = L.getString("player.dialog.wifirestriction.message");
        if (string2 == null) {
            string2 = "";
        }
        builder.content(string2);
        String string3 = L.getString("player.dialog.wifirestriction.button.positive");
        if (string3 == null) {
            string3 = "";
        }
        builder.positiveText(string3);
        String string4 = L.getString("player.dialog.wifirestriction.button.negative");
        if (string4 == null) {
            string4 = "";
        }
        builder.negativeText(string4);
        String string5 = L.getString("player.dialog.wifirestriction.button.permanent");
        if (string5 == null) {
            string5 = "";
        }
        // A third, neutral button sits beside positive and negative; callers tell the choices
        // apart by which button callback fires.
        builder.neutralText(string5);
        Intrinsics.checkExpressionValueIsNotNull(builder, "createDialog(context)\n\t\t\u2026_PERMANENT)\n\t\t\t\t\t\t\t?: \"\")");
        return builder;
    }
}
