/*
 * Binds a preference row that shows a card action button and a last-login date. The button is
 * shown only when a click listener is held, and its clicks go through ClickHandler to that
 * function. The date text is filled only for a positive timestamp. Both fields are read only while
 * the row is being bound.
 */
package cz.o2.o2tv.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.R;
import cz.o2.o2tv.extensions.DateUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Date;

public final class CardPreference extends Preference {
	private Function1<? super View, Unit> clickListener;
	/**
	 * Epoch milliseconds, as passed to Date; zero or negative leaves the last-login text as the
	 * layout had it.
	 */
	private long lastLoginTime;

	protected CardPreference(Context context) {
		super(context);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		if (holder != null) {
			View itemView = holder.itemView;
			if (itemView != null) {
				ImageButton button = (ImageButton) itemView.findViewById(R.id.cardActionButton);
				if (button != null) {
					Function1<? super View, Unit> listener = this.clickListener;
					if (listener != null) {
						button.setOnClickListener(new ClickHandler(listener));
					}
					// The button is only shown when a click listener is set
					button.setVisibility(this.clickListener == null ? View.GONE : View.VISIBLE);
				}
			}
		}

		// The timestamp is formatted as day, month and year, then inserted as the argument of the
		// localized last-login placeholder string.
		if (this.lastLoginTime > 0L && holder != null) {
			View itemView = holder.itemView;
			if (itemView != null) {
				TextView view = (TextView) itemView.findViewById(R.id.lastLoginDate);
				if (view != null) {
					view.setText(L.getString("profile.notification.last.login.date.placeholder", DateUtilsKt.formatToDayMonthYear(new Date(this.lastLoginTime))));
				}
			}
		}
	}
}
