/*
 * Function object that builds a NotificationRepository from an AppDatabase; the repository's
 * Companion memoizer holds its single INSTANCE as the factory.
 */
package cz.o2.o2tv.carousel2;

import cz.o2.o2tv.core.database.AppDatabase;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final /* synthetic */ class NotificationRepositoryConstructor implements Function1<AppDatabase, NotificationRepository> {
    public static final NotificationRepositoryConstructor INSTANCE = new NotificationRepositoryConstructor();

    NotificationRepositoryConstructor() {
    }

    /**
     * With getOwner and getSignature, names the constructor invoke calls: "<init>", owned by
     * NotificationRepository, with the JVM descriptor of a constructor taking one AppDatabase and
     * returning void.
     */
    public final String getName() {
        return "<init>";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(NotificationRepository.class);
    }

    public final String getSignature() {
        return "<init>(Lcz/o2/o2tv/core/database/AppDatabase;)V";
    }

    @Override
    public final NotificationRepository invoke(AppDatabase appDatabase) {
        Intrinsics.checkParameterIsNotNull(appDatabase, "p1");
        return new NotificationRepository(appDatabase, null);
    }
}
