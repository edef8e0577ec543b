/*
 * Main-thread half of the program-start notification: receives the NotificationItem loaded by
 * DatabaseNotificationCallback and shows it through the service that started the lookup.
 */
package cz.o2.o2tv.core.services;

import cz.o2.o2tv.core.models.NotificationItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.anko.AnkoAsyncContext;

final class ProgramNotificationCallback extends Lambda<Unit> implements Function1<NotificationIntentService, Unit> {
    final NotificationItem item;
    final DatabaseNotificationCallback callback;

    ProgramNotificationCallback(NotificationItem item, DatabaseNotificationCallback callback, AnkoAsyncContext<NotificationIntentService> asyncContext) {
        super(1);
        this.item = item;
        this.callback = callback;
    }

    public final void notifyWithItem(@NotNull NotificationIntentService it) {
        DatabaseNotificationCallback parent = this.callback;
        // Title, start time and channel name come from the stored item and everything else from
        // the parent callback; the PVR program id is always 0 on this path.
        parent.service.showNotification(parent.context, parent.id, 0, item.getTitle(), item.getStartTimestamp(), item.getChannelName(), parent.notificationType);
    }

    @Override
    public Unit invoke(NotificationIntentService p0) {
        this.notifyWithItem(p0);
        return Unit.INSTANCE;
    }
}
