/*
 * Exposes the message list to screens: the constructor builds the app-layer messages object and
 * reads its LiveData once, and the getter returns that same instance on every call.
 */
package cz.o2.o2tv.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import cz.o2.o2tv.core.models.MessageItem;

import java.util.List;

public final class MessagesViewModel extends AndroidViewModel {
   private final LiveData<List<MessageItem>> messagesData;
   private final cz.o2.o2tv.app.viewmodel.MessagesViewModel repository;

   public MessagesViewModel(Application application) {
      super(application);
      this.repository = new cz.o2.o2tv.app.viewmodel.MessagesViewModel(application);
      this.messagesData = this.repository.getMessages();
   }

   public final LiveData<List<MessageItem>> getMessagesData() {
      return this.messagesData;
   }
}
