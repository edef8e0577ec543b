/*
 * Shows a screen whose title, description and button text come from L string lookups. Its button
 * opens the app store page through UrlOpener. Companion.start launches it with three added flags.
 * onCreate inflates the layout, onStart wires the button and registers updateListener with L, and
 * onStop undoes both. Texts are set only when L calls the listener; onStart does not set them
 * itself.
 */
package cz.o2.o2tv.activities.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cz.pelvalin.mobile.langusta.L;
import cz.pelvalin.mobile.langusta.Listener;
import cz.o2.o2tv.R;
import cz.o2.o2tv.utils.UrlOpener;

import java.util.HashMap;

public final class ForceUpdateActivity extends AppCompatActivity {
    /**
     * Lazily created map from view id to the View found for it; it lives as long as this activity
     * instance.
     */
    private HashMap viewCache;

    public static final Companion Companion = new Companion();
    /**
     * Writes the three localized strings into the title, the update button and the description,
     * ignoring both arguments; it is registered with L only between onStart and onStop.
     */
    private final Listener updateListener = new Listener() {
        @Override
        public final void onChanged(String str, boolean z) {
            TextView textView = (TextView) findCachedViewById(R.id.textView_title);
            textView.setText(L.getString("force.update.title") );
            Button button = (Button) findCachedViewById(R.id.button_update);
            button.setText(L.getString("button.update") );
            textView = (TextView) findCachedViewById(R.id.textView_description);
            textView.setText(L.getString("force.update.description") );
        }
    };

    public static final class Companion {
        private Companion() {
        }

        /**
         * addFlags ORs each value into the intent's flags, so the three calls could run in any
         * order with the same result.
         */
        public final void start(Context context) {
            Intent intent = new Intent(context, ForceUpdateActivity.class);
            // Intent.FLAG_ACTIVITY_NEW_TASK, needed for CLEAR_TASK and for non-activity contexts.
            intent.addFlags(268435456);
            intent.addFlags(32768);
            intent.addFlags(536870912);
            context.startActivity(intent);
        }
    }

    /**
     * Returns the View cached for an id and calls findViewById on a miss. A null result is stored
     * too, but get then returns null, so the next call looks that id up again.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);
    }

    protected void onStart() {
        super.onStart();
        ((Button) findCachedViewById(R.id.button_update)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UrlOpener.INSTANCE.openAppStorePage(ForceUpdateActivity.this);
            }
        });
        L.addListener(this.updateListener);
    }

    protected void onStop() {
        super.onStop();
        // Removing the listener here means L no longer writes into this activity's views once it
        // has stopped.
        L.removeListener(this.updateListener);
        ((Button) findCachedViewById(R.id.button_update)).setOnClickListener(null);
    }
}
