/*
 * Turns scheduled notification intents into user notifications.
 * NotificationIntents.createPendingIntent packs the program id, PVR id, type name, title and start
 * time into a broadcast PendingIntent. When the work later reaches onHandleWork, the type picks
 * the path. Program-start notices are resolved from the database off the main thread through
 * DatabaseNotificationCallback and ProgramNotificationCallback, while movie and record expiry
 * notices are shown straight from the extras. Subclasses decide with shouldNotify and render with
 * showNotification.
 */
package cz.o2.o2tv.core.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.NotificationType;

import java.util.Arrays;
import org.jetbrains.anko.AsyncKt;

public abstract class NotificationIntentService extends JobIntentService {
    public static final NotificationIntents companion = new NotificationIntents();

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String stringNotificationType = intent.getStringExtra("notification_type_extra");
        // Enum.valueOf throws if the type extra is missing or names no constant, so the extra must
        // hold an exact NotificationType name.
        NotificationType notificationType = NotificationType.valueOf(stringNotificationType);

        Context context = this.getApplicationContext();
        if (shouldNotify(context, notificationType)) {
            // Types other than these three fall through the switch and show nothing.
            switch (notificationType) {
                case PROGRAM_STARTING: {
                    Context applicationContext = getApplicationContext();
                    notifyFromDatabase(applicationContext, intent.getLongExtra("id", 0), notificationType);
                    break;
                }
                case MOVIE_EXPIRING:
                case RECORD_EXPIRING: {
                    Context applicationContext = this.getApplicationContext();
                    // Expiry notices are built entirely from extras: a missing title becomes an
                    // empty string, missing numbers become 0, and no channel name is passed.
                    showNotification(applicationContext, intent.getLongExtra("id", 0), intent.getIntExtra("notification_pvr_program_extra", 0), intent.getStringExtra("title") != null ? intent.getStringExtra("title") : "", intent.getLongExtra("start_timestamp", 0), null, notificationType);
                }
            }
        }
    }

    public abstract boolean shouldNotify(Context context, NotificationType notificationType);

    public abstract void showNotification(Context context, long id, Integer pvrProgramId, String title, Long startTimestamp, String channelName, NotificationType notificationType);

    private final void notifyFromDatabase(Context context, long programId, NotificationType notificationType) {
        Context applicationContext = context.getApplicationContext();
        AppDatabase db = (AppDatabase) AppDatabase.Companion.get(applicationContext);
        // A missing id extra reads as 0, so ids of 0 or below skip the lookup and nothing is
        // shown.
        if (programId > 0) {
            DatabaseNotificationCallback callback = new DatabaseNotificationCallback(this, db, programId, context, notificationType);
            AsyncKt.doAsync(this, null, callback);
        }
    }

    public static final class NotificationIntents {
        private NotificationIntents() {}

        public final PendingIntent createPendingIntent(@NonNull Context applicationContext, long programId, Integer pvrProgramId, @NonNull Intent intent, @NonNull String notificationTypeName, String title, Long startTimestamp) {
            // For example, programId 42 with type PROGRAM_STARTING gives request code 42 and the
            // action acmetv.action.intent.PROGRAM_STARTING.42, so pending intents for different
            // programs or types do not match each other.
            int requestCode = Long.hashCode(programId);
            String action = String.format("acmetv.action.intent.%s.%s", Arrays.copyOf(new Object[]{notificationTypeName, String.valueOf(programId)}, 2));
            intent.setAction(action);
            intent.putExtra("id", programId);
            intent.putExtra("notification_pvr_program_extra", pvrProgramId);
            intent.putExtra("notification_type_extra", notificationTypeName);
            if (title != null) intent.putExtra("title", title);
            if (startTimestamp != null) intent.putExtra("start_timestamp", startTimestamp.longValue());
            // 134217728 is PendingIntent.FLAG_UPDATE_CURRENT, so re-creating the intent for the
            // same program and type replaces its extras.
            return PendingIntent.getBroadcast(applicationContext, requestCode, intent, 134217728);
        }

    }
}
