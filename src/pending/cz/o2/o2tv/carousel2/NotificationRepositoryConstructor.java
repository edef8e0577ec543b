package cz.o2.o2tv.carousel2;

import cz.o2.o2tv.core.database.AppDatabase;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final /* synthetic */ class NotificationRepositoryConstructor extends FunctionReference implements Function1<AppDatabase, NotificationRepository> {
    public static final NotificationRepositoryConstructor INSTANCE = new NotificationRepositoryConstructor();

    NotificationRepositoryConstructor() {
        super(1);
    }

    @Override
    public final String getName() {
        return "<init>";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(NotificationRepository.class);
    }

    @Override
    public final String getSignature() {
        return "<init>(Lcz/o2/o2tv/core/database/AppDatabase;)V";
    }

    @Override
    public final NotificationRepository invoke(AppDatabase appDatabase) {
        Intrinsics.checkParameterIsNotNull(appDatabase, "p1");
        return new NotificationRepository(appDatabase, null);
    }
}
