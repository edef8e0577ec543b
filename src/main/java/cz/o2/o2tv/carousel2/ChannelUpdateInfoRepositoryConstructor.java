/*
 * Function object that creates a ChannelUpdateRepository from an AppDatabase and serves as the
 * factory handed to that repository's Memoizer companion; getName, getOwner and getSignature
 * describe the referenced constructor for Kotlin reflection.
 */
package cz.o2.o2tv.carousel2;

import cz.o2.o2tv.core.database.AppDatabase;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

/** Function reference to the ChannelUpdateRepository constructor. */
final class ChannelUpdateInfoRepositoryConstructor implements Function1<AppDatabase, ChannelUpdateRepository> {
    public static final ChannelUpdateInfoRepositoryConstructor INSTANCE = new ChannelUpdateInfoRepositoryConstructor();

    ChannelUpdateInfoRepositoryConstructor() {
    }

    @Override
    public final ChannelUpdateRepository invoke(AppDatabase appDatabase) {
        Intrinsics.checkParameterIsNotNull(appDatabase, "p1");
        return new ChannelUpdateRepository(appDatabase, null);
    }

    public final String getName() {
        return "<init>";
    }

    public final KClass getOwner() {
        return Reflection.getOrCreateKotlinClass(ChannelUpdateRepository.class);
    }

    public final String getSignature() {
        return "<init>(Lcz/o2/o2tv/core/database/AppDatabase;)V";
    }
}
