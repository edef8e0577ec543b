/*
 * Adapts a Kotlin one-argument function into a View.OnClickListener that passes each clicked view
 * to it; CardPreference uses it for its button.
 */
package cz.o2.o2tv.views;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class ClickHandler implements View.OnClickListener {

	final Function1 listener;

	ClickHandler(Function1 listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(View view) {
		Function1 target = this.listener;
		Intrinsics.checkExpressionValueIsNotNull(view, "view");
		target.invoke(view);
	}
}
