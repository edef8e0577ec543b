/*
 * Exposes the message list from the MessageRepository singleton for the app database singleton.
 * The LiveData is taken once in the constructor and returned unchanged, so all observers share one
 * instance.
 */
package cz.o2.o2tv.app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import cz.o2.o2tv.carousel2.MessageRepository;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.MessageItem;

import java.util.List;

public final class MessagesViewModel {

    private final AppDatabase database;
    private final MessageRepository repository;
    private final LiveData<List<MessageItem>> messages;

    public MessagesViewModel(@NonNull Application application) {

        super();

        this.database = AppDatabase.Companion.getInstance(application);
        this.repository = MessageRepository.Companion.getInstance(database);
        this.messages = repository.getMessages();
    }

    public final LiveData<List<MessageItem>> getMessages() {
        return messages;
    }

}
