/*
 * Kotlin two-argument function object that saves an access token and a refresh token into
 * UserSessionStore; MigrationManager passes the single INSTANCE to NullSafeBlocks.applyIfNotNull2,
 * and invoke just forwards to write.
 */
package cz.o2.o2tv.core.managers;

import org.jetbrains.annotations.NotNull;

import cz.o2.o2tv.core.models.UserSessionStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class TokenWriter extends Lambda<Unit> implements Function2<String, String, Unit> {
    public static final TokenWriter INSTANCE = new TokenWriter();

    TokenWriter() {
        super(2);
    }

    public final void write(@NotNull String mAccessToken, @NotNull String mRefreshToken) {
        UserSessionStore.INSTANCE.setAccessToken(mAccessToken);
        UserSessionStore.INSTANCE.setRefreshToken(mRefreshToken);
    }

    @Override
    public Unit invoke(String str, String str2) {
        write(str, str2);
        return Unit.INSTANCE;
    }
}
