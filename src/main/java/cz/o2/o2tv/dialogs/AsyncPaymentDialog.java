/*
 * Shows a full-width dialog with a spinner while a purchase view model loads the purchase status
 * for a movie, then dismisses itself once that status reports paid. Factory.newInstance packs the
 * movie and texts into the arguments bundle. onCreate reads them back and starts the load,
 * onCreateView builds the title, message, button and spinner, and onViewCreated subscribes to the
 * status. The succeeded flag is shared by the success path, the neutral button and onDismiss,
 * which passes it to the dismiss listener, so the listener sees true only if a paid result
 * arrived. Errors hide the spinner, show red info text and leave the dialog open.
 */
package cz.o2.o2tv.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.analytics.FirebaseAnalytics;

import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.R;
import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.viewmodel.detail.PurchaseViewModel;
import cz.o2.o2tv.core.models.unity.Movie;
import cz.o2.o2tv.extensions2.ViewExtensions;

import org.jetbrains.anko.BundleKt;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.HashMap;

/**
 * Dialog that shows progress while a movie purchase is being confirmed
 * and reports the result to the dismiss listener.
 */
public final class AsyncPaymentDialog extends AppCompatDialogFragment {

    /**
     * The Factory is the shown way to build a configured instance; onCreate throws
     * IllegalStateException without the arguments it sets.
     */
    public static final Factory factory = new Factory(null);
    /**
     * Set in onCreate; observeViewModel throws if it runs before that, which the
     * onCreate-then-onViewCreated order prevents.
     */
    private PurchaseViewModel viewModel;
    private Movie movie;
    private String titleText;
    private String messageText;
    private String buttonText;
    /**
     * Reported to the dismiss listener. It starts false, is set true only by a paid status, and is
     * reset to false by the neutral button.
     */
    private boolean succeeded;

    /**
     * Requires viewModel to be set, so it must run after onCreate; it is called from
     * onViewCreated. The fragment is passed as the observer's lifecycle owner.
     */
    private void observeViewModel() {
        PurchaseViewModel purchaseViewModel = viewModel;
        if (purchaseViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
            throw null;
        }
        purchaseViewModel.getPurchaseStatusData().observe(this, new Resource.ResourceObserver<Boolean>() {
            @Override
            public void onError(int code, String str) {
                // On error the spinner is hidden and the message is shown in red; the dialog stays
                // open so the user can close it with the button.
                ProgressBar progressBar_loading = (ProgressBar) AsyncPaymentDialog.this.findCachedView(R.id.progressBar_loading);
                Intrinsics.checkExpressionValueIsNotNull(progressBar_loading, "progressBar_loading");
                ViewExtensions.makeVisible(progressBar_loading, false);
                AsyncPaymentDialog.this.showError(str);
            }

            // An empty result changes nothing, so the spinner keeps running.
            @Override
            public void onEmpty() {
            }

            @Override
            public void onSuccess(Boolean isPaid) {
                // Only an explicit true counts; null or false leaves the dialog waiting. succeeded
                // must be set before dismiss, because onDismiss reads it to notify the listener.
                if (isPaid != null && isPaid) {
                    AsyncPaymentDialog.this.succeeded = true;
                    Context context = AsyncPaymentDialog.this.getContext();
                    if (context != null) {
                        // The analytics event is logged only while a context is still attached,
                        // but dismissal happens either way.
                        FirebaseAnalytics.getInstance(context).logEvent("vod_purchased", null);
                    }
                    AsyncPaymentDialog.this.dismiss();
                }
            }
        });
    }

    /**
     * Used by the neutral button; clearing succeeded makes onDismiss report false even if loading
     * is still in progress.
     */
    private final void dismissCancelled() {
        this.succeeded = false;
        dismiss();
    }

    private final void showError(String errorMessage) {
        showInfoText(errorMessage, R.color.red120);
    }

    /**
     * Sets the info text's color, visibility and content together; a null message hides the view.
     * Throws NullPointerException when no context is attached, because the color cannot be
     * resolved without one.
     */
    private final void showInfoText(String message, @ColorRes int colorRes) {
        TextView textView_info = (TextView) findCachedView(R.id.textView_info);
        Context context = getContext();
        if (context != null) {
            textView_info.setTextColor(ContextCompat.getColor(context, colorRes));
            TextView textView_info2 = (TextView) findCachedView(R.id.textView_info);
            Intrinsics.checkExpressionValueIsNotNull(textView_info2, "textView_info");
            ViewExtensions.makeVisible(textView_info2, message != null);
            TextView textView_info3 = (TextView) findCachedView(R.id.textView_info);
            Intrinsics.checkExpressionValueIsNotNull(textView_info3, "textView_info");
            textView_info3.setText(message);
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    /**
     * Maps view ids to views found under the fragment's root view; it is emptied in onDestroyView
     * so a later view never receives views from the old one.
     */
    private HashMap viewCache;

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the cached view for id, or looks it up under the current root view and caches it.
     * Returns null without caching when there is no root view yet. An id that is not found is
     * stored as null, which reads as a miss, so it is looked up again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View findViewById;
        HashMap hashMap = this.viewCache;
        View view = (View) hashMap.get(id);
        if (view == null) {
            findViewById = getView();
            if (findViewById == null) {
                return null;
            }
            findViewById = findViewById.findViewById(id);
            hashMap.put(id, findViewById);
        } else {
            findViewById = view;
        }
        return findViewById;
    }

    /**
     * Called from onDismiss with the succeeded flag; when it is left null, nothing is notified.
     */
    private Function1<? super Boolean, Unit> dismissListener;

    public final void setDismissListener(Function1<? super Boolean, Unit> function1) {
        this.dismissListener = function1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The movie argument is required and the three texts are optional. Missing arguments or a
        // missing movie throw IllegalStateException. The load starts here, before any view exists.
        setStyle(AppCompatDialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
        Bundle args = getArguments();
        if (args != null) {
            Movie it = (Movie) args.getParcelable("movie_entity");
            if (it == null) {
                throw new IllegalStateException("Payment method must be specified");
            }
            this.movie = it;
            Bundle arguments = getArguments();
            this.titleText = arguments != null ? arguments.getString("title_text") : null;
            Bundle arguments2 = getArguments();
            this.messageText = arguments2 != null ? arguments2.getString("message_text") : null;
            Bundle arguments3 = getArguments();
            this.buttonText = arguments3 != null ? arguments3.getString("button_text") : null;
            // Fragment-scoped provider, so the same view model instance is returned after a
            // configuration change; initMovie and load still run again on each onCreate.
            ViewModel model = ViewModelProviders.of(this).get(PurchaseViewModel.class);
            Intrinsics.checkExpressionValueIsNotNull(model, "ViewModelProviders.of(th…entViewModel::class.java)");
            this.viewModel = (PurchaseViewModel) model;
            PurchaseViewModel purchaseViewModel = this.viewModel;
            if (purchaseViewModel != null) {
                Movie movie2 = this.movie;
                if (movie2 != null) {
                    purchaseViewModel.initMovie(movie2);
                    PurchaseViewModel purchaseViewModel2 = this.viewModel;
                    if (purchaseViewModel2 != null) {
                        purchaseViewModel2.load();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mMovie");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
                throw null;
            }
        } else {
            throw new IllegalStateException("Payment method must be specified");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View inflate = inflater.inflate(R.layout.fragment_async_payment_dialog, container, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "view");
        TextView textView_dialogTitle = (TextView) inflate.findViewById(R.id.textView_dialogTitle);
        String str = this.titleText;
        // Title and message are hidden when null or only whitespace; Factory ensures at least one
        // of them has text.
        ViewExtensions.makeVisible(textView_dialogTitle, !(str == null || StringsKt.isBlank(str)));
        textView_dialogTitle.setText(this.titleText);
        TextView textView_dialogMessage = (TextView) inflate.findViewById(R.id.textView_dialogMessage);
        String str2 = this.messageText;
        ViewExtensions.makeVisible(textView_dialogMessage, !(str2 == null || StringsKt.isBlank(str2)));
        textView_dialogMessage.setText(this.messageText);
        Button button_neutral = (Button) inflate.findViewById(R.id.button_neutral);
        Intrinsics.checkExpressionValueIsNotNull(button_neutral, "view.button_neutral");
        String str3 = this.buttonText;
        // Without a button text, the label is whatever L.getString returns for the dialog.ok key.
        button_neutral.setText(str3 != null ? str3 : L.getString("dialog.ok"));
        ((Button) inflate.findViewById(R.id.button_neutral)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Closing through the button reports false to the listener, even while the
                // purchase status is still loading.
                AsyncPaymentDialog.this.dismissCancelled();
            }
        });
        ProgressBar progressBar_loading = (ProgressBar) inflate.findViewById(R.id.progressBar_loading);
        Intrinsics.checkExpressionValueIsNotNull(progressBar_loading, "view.progressBar_loading");
        // The spinner starts visible; only the error path hides it.
        ViewExtensions.makeVisible(progressBar_loading, true);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Function1<? super Boolean, Unit> function1 = this.dismissListener;
        if (function1 != null) {
            // Runs on every dismissal, from code or from the user, with whatever succeeded holds
            // at that moment.
            Unit invoke = function1.invoke(Boolean.valueOf(this.succeeded));
        }
    }

    @Override
    public void onResume() {
        Dialog dialog = getDialog();
        Intrinsics.checkExpressionValueIsNotNull(dialog, "dialog");
        Window window = dialog.getWindow();
        if (window != null) {
            Dialog dialog2 = getDialog();
            Intrinsics.checkExpressionValueIsNotNull(dialog2, "dialog");
            Window window2 = dialog2.getWindow();
            WindowManager.LayoutParams layoutParams = null;
            if (!(window2 == null || (layoutParams = window2.getAttributes()) == null)) {
                // -1 is MATCH_PARENT, which stretches the dialog across the screen width.
                layoutParams.width = -1;
            }
            window.setAttributes(layoutParams);
        }
        Dialog dialog3 = getDialog();
        Intrinsics.checkExpressionValueIsNotNull(dialog3, "dialog");
        Window window3 = dialog3.getWindow();
        if (window3 != null) {
            // 16 is SOFT_INPUT_ADJUST_RESIZE, so the window resizes when the keyboard appears.
            window3.setSoftInputMode(16);
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        observeViewModel();
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Requires a movie and at least one non-blank title or message; otherwise it throws
         * IllegalArgumentException. The button text may be null. For example, title null with
         * message "  " fails, while title "Pay" with message null passes.
         */
        public final AsyncPaymentDialog newInstance(Movie movie, String title, String message, String buttonText) {
            boolean titleBlank;
            boolean messageBlank;
            Intrinsics.checkParameterIsNotNull(movie, "movie");
            String str = title;
            if (str == null || StringsKt.isBlank(str)) {
                titleBlank = true;
            } else {
                titleBlank = false;
            }
            if (titleBlank) {
                String str2 = message;
                if (str2 == null || StringsKt.isBlank(str2)) {
                    messageBlank = true;
                } else {
                    messageBlank = false;
                }
                if (messageBlank) {
                    String message2 = "At least dialog title or dialog body message must not be null or empty";
                    IllegalArgumentException illegalArgumentException = new IllegalArgumentException(message2.toString());
                    throw illegalArgumentException;
                }
            }
            AsyncPaymentDialog dialog = new AsyncPaymentDialog();
            // These keys must match the ones onCreate reads back.
            dialog.setArguments(BundleKt.bundleOf(TuplesKt.to("movie_entity", movie), TuplesKt.to("title_text", title), TuplesKt.to("message_text", message), TuplesKt.to("button_text", buttonText)));
            return dialog;
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
