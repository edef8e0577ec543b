/*
 * Exposes the notification list to screens: the constructor builds the app-layer notifications
 * object and stores its LiveData once, so every caller of getNotificationsData observes the same
 * instance for the lifetime of this view model.
 */
package cz.o2.o2tv.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import cz.o2.o2tv.core.models.NotificationItem;

import java.util.List;

public final class NotificationsViewModel extends AndroidViewModel {
   private final LiveData<List<NotificationItem>> notificationsData;
   private final cz.o2.o2tv.app.viewmodel.NotificationsViewModel repository;

   public NotificationsViewModel(Application application) {
      super(application);
      this.repository = new cz.o2.o2tv.app.viewmodel.NotificationsViewModel(application, null, 2, null);
      this.notificationsData = this.repository.getNotifications();
   }

   public final LiveData<List<NotificationItem>> getNotificationsData() {
      return this.notificationsData;
   }
}
