/*
 * Shows one programme in a channel programme-guide cell. bindProgram passes the start time and two
 * localized words for yesterday and tomorrow to applyIfNotNull3, together with a ProgramTimeLabels
 * block. That block writes the start label, the name, the recorded marker, the multi-dimension
 * icon and a past or future background. The two background drawables are loaded once per holder
 * and reused on every bind.
 */
package cz.o2.o2tv.carousel;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.R;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.unity.Program;
import cz.o2.o2tv.extensions2.ViewExtensions;
import cz.o2.o2tv.extensions.DateUtilsKt;
import cz.o2.o2tv.extensions.NullSafeBlocks;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import java.util.Date;

public final class ProgramViewHolder extends BaseViewHolder {
    /**
     * Loaded in field initializers, after super has set itemView, so each holder fetches its
     * drawables once and not on every bind.
     */
    private final Drawable futureBackground = ContextCompat.getDrawable(itemView.getContext(),
            R.drawable.bg_epg_grid_future_program);
    private final Drawable pastBackground = ContextCompat.getDrawable(itemView.getContext(),
            R.drawable.bg_epg_grid_past_program);

    public ProgramViewHolder(ViewGroup parent) {
        // Inflated without attaching, as RecyclerView attaches holder views itself.
        super(LayoutInflater.from(parent != null ? parent.getContext() : null).inflate(R.layout.item_channel_program, parent, false));
    }

    public final void bindProgram(final Program program) {
        Intrinsics.checkParameterIsNotNull(program, "program");
        // Fills the item once the start time and both day labels are known
        final class ProgramTimeLabels extends Lambda implements Function3 {
            ProgramTimeLabels() {
                super(3);
            }

            public final View bindTimeLabels(long startTime, String yesterday, String tomorrow) {
                // Formats the day with the "d. M." pattern, giving it the yesterday and tomorrow
                // words and an empty string; a blank result means no day prefix is shown.
                String dayLabel = DateUtilsKt.formatDayOfWeek(new Date(startTime), "d. M.", yesterday, "", tomorrow, false);
                String time = DateUtilsKt.formatToTime(new Date(startTime));
                View itemView = ProgramViewHolder.this.itemView;
                TextView startTimeView = (TextView) itemView.findViewById(R.id.textView_programStartTime);
                StringBuilder builder = new StringBuilder();
                // With a non-blank day label, the text reads label, a space, then the time;
                // otherwise it is the time alone.
                if (!StringsKt.isBlank(dayLabel)) {
                    builder.append(dayLabel + " ");
                }
                startTimeView.setText(builder.append(time).toString());
                TextView nameView = (TextView) itemView.findViewById(R.id.textView_programName);
                nameView.setText(program.getName());
                View recordedView = itemView.findViewById(R.id.view_recorded);
                // The recorded marker shows only when the programme has a PVR id and the session
                // store reports PVR playback for its channel.
                ViewExtensions.makeVisible(recordedView,
                        program.getPvrProgramId() != null && UserSessionStore.INSTANCE.isPvrPlaying(program.getChannelKey()));
                ImageView multidimensionView = (ImageView) itemView.findViewById(R.id.view_multidimension);
                ViewExtensions.makeVisible(multidimensionView, program.getMulti());
                ConstraintLayout background = (ConstraintLayout) itemView.findViewById(R.id.view_background);
                // A programme starting exactly at bind time gets the future background.
                background.setBackground(program.getStart() < System.currentTimeMillis() ? pastBackground : futureBackground);
                return itemView;
            }

            @Override
            public Object invoke(Object startTime, Object yesterday, Object tomorrow) {
                // Unboxes the generic arguments; the first must be a Number, and the other two
                // must be Strings or null.
                return bindTimeLabels(((Number) startTime).longValue(), (String) yesterday, (String) tomorrow);
            }
        }
        // The start time is boxed here and unboxed again in invoke.
        NullSafeBlocks.applyIfNotNull3(program.getStart(), L.getString("program.yesterday.value"), L.getString("program.tomorrow.value"),
                new ProgramTimeLabels());

    }
}
