/*
 * Background half of the program-start notification: runs on Anko's worker thread, looks up the
 * stored NotificationItem by id and, when it exists, hands it to a ProgramNotificationCallback on
 * the main thread.
 */
package cz.o2.o2tv.core.services;

import android.content.Context;

import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.NotificationItem;
import cz.o2.o2tv.core.models.NotificationType;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

// Background part: loads the stored item and passes it on to the UI thread.
final class DatabaseNotificationCallback extends Lambda<Unit> implements Function1<AnkoAsyncContext<NotificationIntentService>, Unit> {
    /**
     * Values captured in NotificationIntentService.notifyFromDatabase; ProgramNotificationCallback
     * reads service, id, context and notificationType from here rather than keeping its own
     * copies.
     */
    final NotificationIntentService service;
    final AppDatabase database;
    final long id;
    final Context context;
    final NotificationType notificationType;

    DatabaseNotificationCallback(NotificationIntentService service, AppDatabase database, long id, Context context, NotificationType notificationType) {
        super(1);
        this.service = service;
        this.database = database;
        this.id = id;
        this.context = context;
        this.notificationType = notificationType;
    }

    public final void loadAndNotify(@NotNull AnkoAsyncContext<NotificationIntentService> it) {
        NotificationItem item = this.database.notificationDao().getNotificationById(this.id);
        // A missing row ends the work without showing anything.
        if (item != null) {
            Function1 callback = new ProgramNotificationCallback(item, this, it);
            // Anko runs the callback on the main thread only while the async context still
            // references the service.
            AsyncKt.uiThread(it, callback);
        }
    }

    @Override
    public Unit invoke(AnkoAsyncContext<NotificationIntentService> p0) {
        this.loadAndNotify(p0);
        return Unit.INSTANCE;
    }
}
