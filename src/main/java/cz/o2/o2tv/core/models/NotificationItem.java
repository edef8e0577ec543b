/*
 * Stores a scheduled notification, with title, channel name, type name and three millisecond
 * timestamps, as a row of the Room table notification_item keyed by id, and passes it between
 * components as a Parcelable. The constants repeat the table and column names for queries.
 * writeToParcel and NotificationItemCreator must agree on the field order: id, title,
 * startTimestamp, notificationTime, createdAt, channelName, typeName.
 */
package cz.o2.o2tv.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Keep
@Entity(primaryKeys = {"id"}, tableName = "notification_item")
public class NotificationItem implements Parcelable {

    // Each constant equals the name in the matching @ColumnInfo, so renaming a column means
    // changing both.
    public static final String CHANNEL_NAME = "channel_name";
    public static final String CREATED_AT = "created_at";
    public static final String ID = "id";
    public static final String NOTIFICATION_TIME = "notification_time";
    public static final String START_TIMESTAMP = "start_timestamp";
    public static final String TABLE_NAME = "notification_item";
    public static final String TITLE = "title";
    public static final String TYPE_NAME = "type_name";

    public static final Companion Companion = new Companion(null);
    // Creator used by the framework to rebuild instances from a parcel.
    public static final Creator CREATOR = new NotificationItemCreator();

    @ColumnInfo(name = "id")
    private long id;

    @ColumnInfo(name = "title")
    private String title;

    @ColumnInfo(name = "start_timestamp")
    private long startTimestamp;

    @ColumnInfo(name = "notification_time")
    private long notificationTime;

    @ColumnInfo(name = "created_at")
    private long createdAt;

    @ColumnInfo(name = "channel_name")
    private String channelName;

    @ColumnInfo(name = "type_name")
    private String typeName;

    public static final class NotificationItemCreator implements Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "in");
            // Reads a long, a string, three longs and two strings in the write order; a null
            // title, channel name or type name read here fails the constructor checks.
            return new NotificationItem(parcel.readLong(), parcel.readString(), parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readString(), parcel.readString());
        }

        @Override
        public final Object[] newArray(int size) {
            return new NotificationItem[size];
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public NotificationItem() {
        // Mask 127 sets all seven bits, giving id 0, empty strings, and each of the three
        // timestamps from its own System.currentTimeMillis() call, so they can differ slightly.
        this(0, null, 0, 0, 0, null, null, 127, null);
    }

    // title, channelName and typeName must be non-null; the three times are stored as given, with
    // no ordering check between them.
    public NotificationItem(long id, String title, long startTimestamp, long notificationTime, long createdAt, String channelName, String typeName) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(channelName, "channelName");
        Intrinsics.checkParameterIsNotNull(typeName, "typeName");
        this.id = id;
        this.title = title;
        this.startTimestamp = startTimestamp;
        this.notificationTime = notificationTime;
        this.createdAt = createdAt;
        this.channelName = channelName;
        this.typeName = typeName;
    }

    // Kotlin default-arguments constructor: each set bit in mask selects the default value
    public NotificationItem(long id, String title, long startTimestamp, long notificationTime, long createdAt, String channelName, String typeName, int mask, DefaultConstructorMarker marker) {
        // Example: mask 16 keeps all arguments except createdAt, which becomes the current time in
        // milliseconds.
        this((mask & 1) != 0 ? 0 : id, (mask & 2) != 0 ? "" : title, (mask & 4) != 0 ? System.currentTimeMillis() : startTimestamp, (mask & 8) != 0 ? System.currentTimeMillis() : notificationTime, (mask & 16) != 0 ? System.currentTimeMillis() : createdAt, (mask & 32) != 0 ? "" : channelName, (mask & 64) != 0 ? "" : typeName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final String getChannelName() {
        return this.channelName;
    }

    public final long getCreatedAt() {
        return this.createdAt;
    }

    public final long getId() {
        return this.id;
    }

    public final long getNotificationTime() {
        return this.notificationTime;
    }

    public final long getStartTimestamp() {
        return this.startTimestamp;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getTypeName() {
        return this.typeName;
    }

    public final void setChannelName(String channelName) {
        // Setters for the string fields reject null, matching the constructor; the long setters
        // accept any value.
        Intrinsics.checkParameterIsNotNull(channelName, "<set-?>");
        this.channelName = channelName;
    }

    public final void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setNotificationTime(long notificationTime) {
        this.notificationTime = notificationTime;
    }

    public final void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public final void setTitle(String title) {
        Intrinsics.checkParameterIsNotNull(title, "<set-?>");
        this.title = title;
    }

    public final void setTypeName(String typeName) {
        Intrinsics.checkParameterIsNotNull(typeName, "<set-?>");
        this.typeName = typeName;
    }

    // Any change to this sequence must also be made in createFromParcel, or fields would be read
    // into the wrong slots.
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeLong(this.id);
        parcel.writeString(this.title);
        parcel.writeLong(this.startTimestamp);
        parcel.writeLong(this.notificationTime);
        parcel.writeLong(this.createdAt);
        parcel.writeString(this.channelName);
        parcel.writeString(this.typeName);
    }
}
