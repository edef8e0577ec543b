/*
 * Wraps the notification DAO: reads notifications of the PROGRAM_STARTING type as one LiveData,
 * and inserts or deletes single notifications. Instances come from the Companion memoizer, which
 * builds them through NotificationRepositoryConstructor.
 */
package cz.o2.o2tv.carousel2;

import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;

import cz.o2.o2tv.config.Memoizer;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.NotificationItem;
import cz.o2.o2tv.core.models.NotificationType;
import cz.o2.o2tv.repository.BaseRepository;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class NotificationRepository extends BaseRepository {
    public static final NotificationRepositoryCompanion Companion = new NotificationRepositoryCompanion(null);
    /**
     * Filtered by the enum constant's name string; created once per repository, after super has
     * stored the database, so every getNotifications call returns the same LiveData.
     */
    private final LiveData<List<NotificationItem>> notifications = getDatabase().notificationDao().getNotificationsByType(NotificationType.PROGRAM_STARTING.name());

    public static final class NotificationRepositoryCompanion extends Memoizer<NotificationRepository, AppDatabase> {
        private NotificationRepositoryCompanion() {
            super(NotificationRepositoryConstructor.INSTANCE);
        }

        public NotificationRepositoryCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private NotificationRepository(AppDatabase appDatabase) {
        super(appDatabase);
    }

    public NotificationRepository(AppDatabase appDatabase, DefaultConstructorMarker marker) {
        this(appDatabase);
    }

    public final LiveData<List<NotificationItem>> getNotifications() {
        return this.notifications;
    }

    @WorkerThread
    public final void addNotification(NotificationItem notificationItem) {
        Intrinsics.checkParameterIsNotNull(notificationItem, "notificationItem");
        getDatabase().notificationDao().insertNotification(notificationItem);
    }

    /**
     * Same thread rule as addNotification; the id is passed straight to the DAO.
     */
    @WorkerThread
    public final void deleteNotificationById(long id) {
        getDatabase().notificationDao().deleteNotificationById(id);
    }
}
