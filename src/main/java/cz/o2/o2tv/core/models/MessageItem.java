/*
 * Stores a message with id, title, content and creation time as a row of the Room table
 * message_item, keyed by id, and lets it travel between Android components as a Parcelable. The
 * string constants repeat the table and column names for use in queries. Writing to and reading
 * from a Parcel must keep the same field order: id, title, content, createdAt.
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
@Entity(primaryKeys = {"id"}, tableName = "message_item")
public class MessageItem implements Parcelable {

    public static final String CONTENT = "content";
    public static final String CREATED_AT = "created_at";
    public static final String ID = "id";
    public static final String TABLE_NAME = "message_item";
    public static final String TITLE = "title";

    public static final Companion Companion = new Companion(null);
    // Parcelable.Creator the framework uses to rebuild instances written by writeToParcel.
    public static final Creator CREATOR = new MessageItemCreator();

    @ColumnInfo(name = "id")
    private long id;

    @ColumnInfo(name = "title")
    private String title;

    @ColumnInfo(name = "content")
    private String content;

    @ColumnInfo(name = "created_at")
    private long createdAt;

    public static final class MessageItemCreator implements Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "in");
            // Reads in exactly the order writeToParcel writes; a null string read here is rejected
            // by the constructor's non-null checks for title and content.
            return new MessageItem(parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readLong());
        }

        @Override
        public final Object[] newArray(int size) {
            return new MessageItem[size];
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public MessageItem() {
        // Mask 15 sets all four bits, giving id 0, an empty title and content, and createdAt at
        // the current time in milliseconds.
        this(0, null, null, 0, 15, null);
    }

    public MessageItem(long id, String title, String content, long createdAt) {
        // Title and content must be non-null; a null throws from the Kotlin intrinsic before any
        // field is set.
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(content, "content");
        this.id = id;
        this.title = title;
        this.content = content;
        this.createdAt = createdAt;
    }

    // Kotlin default-arguments constructor: each set bit in mask selects the default value
    public MessageItem(long id, String title, String content, long createdAt, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0 : id, (mask & 2) != 0 ? "" : title, (mask & 4) != 0 ? "" : content, (mask & 8) != 0 ? System.currentTimeMillis() : createdAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final String getContent() {
        return this.content;
    }

    public final long getCreatedAt() {
        return this.createdAt;
    }

    public final long getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setContent(String content) {
        // Same non-null rule as the constructor.
        Intrinsics.checkParameterIsNotNull(content, "<set-?>");
        this.content = content;
    }

    public final void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setTitle(String title) {
        Intrinsics.checkParameterIsNotNull(title, "<set-?>");
        this.title = title;
    }

    // Changing this order or adding a field requires the same change in
    // MessageItemCreator.createFromParcel.
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeLong(this.id);
        parcel.writeString(this.title);
        parcel.writeString(this.content);
        parcel.writeLong(this.createdAt);
    }
}
