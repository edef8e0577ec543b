// Stand-in for the Google Cast framework's SessionManager (see CastContext): holds the session of the
// connected device, if any.
package com.google.android.gms.cast.framework;

public final class SessionManager {
    CastSession currentSession;

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }
}
