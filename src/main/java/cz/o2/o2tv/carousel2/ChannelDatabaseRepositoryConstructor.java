/*
 * Function object that turns an AppDatabase into a new ChannelDatabaseRepository and serves as the
 * factory handed to that repository's Memoizer companion; getName, getOwner and getSignature
 * describe the referenced constructor for Kotlin reflection.
 */
package cz.o2.o2tv.carousel2;

import cz.o2.o2tv.core.database.AppDatabase;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

/** Function reference to the ChannelDatabaseRepository constructor. */
final class ChannelDatabaseRepositoryConstructor implements Function1<AppDatabase, ChannelDatabaseRepository> {
    public static final ChannelDatabaseRepositoryConstructor INSTANCE = new ChannelDatabaseRepositoryConstructor();

    ChannelDatabaseRepositoryConstructor() {
    }

    @Override
    public final ChannelDatabaseRepository invoke(AppDatabase appDatabase) {
        Intrinsics.checkParameterIsNotNull(appDatabase, "p1");
        return new ChannelDatabaseRepository(appDatabase, null);
    }

    public final String getName() {
        return "<init>";
    }

    public final KClass getOwner() {
        return Reflection.getOrCreateKotlinClass(ChannelDatabaseRepository.class);
    }

    public final String getSignature() {
        return "<init>(Lcz/o2/o2tv/core/database/AppDatabase;)V";
    }
}
