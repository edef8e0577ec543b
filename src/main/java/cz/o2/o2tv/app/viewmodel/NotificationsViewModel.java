/*
 * Tracks one notification, given by an optional id, against the notification list from the
 * NotificationRepository singleton. The list LiveData is taken once in the constructor.
 * hasNotification checks the list's current snapshot for the id. Removal and insertion are handed
 * to background threads through the repository.
 */
package cz.o2.o2tv.app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import cz.o2.o2tv.carousel2.NotificationRepository;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.NotificationItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;
import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.AnkoAsyncContext;

public final class NotificationsViewModel {

    private final AppDatabase database;
    private final NotificationRepository repository;

    private final Long notificationId;
    private final LiveData<List<NotificationItem>> notifications;

    /**
     * A null notificationId makes hasNotification() false and addNotification and removeNotificationById do nothing.
     */
    public NotificationsViewModel(@NonNull Application application, @Nullable Long notificationId) {
        super();

        this.notificationId = notificationId;

        this.database = AppDatabase.Companion.getInstance(application);
        this.repository = NotificationRepository.Companion.getInstance(database);

        this.notifications = repository.getNotifications();
    }

    /**
     * Leaves the notification id out when bit 2 of the mask is set.
     */
    public NotificationsViewModel(Application application, Long notificationId, int mask, DefaultConstructorMarker marker) {
        // For example, a mask of 2 or 3 gives a null id, and a mask of 0 or 1 keeps the id that
        // was passed in.
        this(application, (mask & 2) != 0 ? null : notificationId);
    }

    public final LiveData<List<NotificationItem>> getNotifications() {
        return notifications;
    }

    /**
     * Determine if the list of notifications contains some notification with given ID.
     */
    public final boolean hasNotification() {

        // getValue returns only what the LiveData currently holds, so before the first list
        // arrives this is null and the method answers false.
        List<NotificationItem> items = notifications.getValue();
        NotificationItem notification = null;
        if (items != null) {
            for (NotificationItem item : items) {
                // The id is unboxed here, so matching is by numeric value rather than by Long
                // identity; the first match ends the loop.
                if (notificationId != null && item.getId() == notificationId.longValue()) {
                    notification = item;
                    break;
                }
            }
        }

        return notification != null;
    }

    /**
     * Remove single notification by given notification id.
     */
    public final void removeNotificationById() {

        if (this.notificationId == null) return;
        // The id is copied into a final local so that the background block can capture it after
        // the null check.
        final long notificationId = this.notificationId;
        AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<NotificationsViewModel>, Unit>() {
            @Override
            public Unit invoke(AnkoAsyncContext<NotificationsViewModel> receiver) {
                repository.deleteNotificationById(notificationId);

                return Unit.INSTANCE;
            }
        });
    }

    public final void addNotification(@NonNull final NotificationItem notification) {

        if (notificationId == null) return;

        // The given item is stored as passed; its own id is not compared with the id held by this
        // object.
        AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<NotificationsViewModel>, Unit>() {
            @Override
            public Unit invoke(AnkoAsyncContext<NotificationsViewModel> receiver) {
                repository.addNotification(notification);

                return Unit.INSTANCE;
            }
        });
    }


}
