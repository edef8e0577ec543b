/*
 * Exposes stored messages as one LiveData read from the message DAO. Instances come from the
 * Companion memoizer, which builds them through MessageRepositoryConstructor.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.LiveData;

import cz.o2.o2tv.config.Memoizer;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.database.dao.MessageDao;
import cz.o2.o2tv.core.models.MessageItem;
import cz.o2.o2tv.repository.BaseRepository;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

public final class MessageRepository extends BaseRepository {
    public static final MessageRepositoryCompanion Companion = new MessageRepositoryCompanion(null);
    /**
     * Built once per repository, after the super constructor has stored the database, so
     * getDatabase() is ready here and every getMessages call returns this same LiveData.
     */
    private final LiveData<List<MessageItem>> messages = MessageDao.Defaults.loadSortedList(getDatabase().messageDao(), 0, 1, (Object) null);

    public static final class MessageRepositoryCompanion extends Memoizer<MessageRepository, AppDatabase> {
        private MessageRepositoryCompanion() {
            super(MessageRepositoryConstructor.INSTANCE);
        }

        public MessageRepositoryCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private MessageRepository(AppDatabase appDatabase) {
        super(appDatabase);
    }

    /**
     * Public entry used by the constructor function; the marker argument is ignored.
     */
    public MessageRepository(AppDatabase appDatabase, DefaultConstructorMarker marker) {
        this(appDatabase);
    }

    public final LiveData<List<MessageItem>> getMessages() {
        return this.messages;
    }
}
