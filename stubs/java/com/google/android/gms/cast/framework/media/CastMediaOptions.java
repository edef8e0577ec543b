// Stand-in for the Google Cast framework's CastMediaOptions (see CastContext). The stand-in device
// posts no media notification; the options are only held.
package com.google.android.gms.cast.framework.media;

public final class CastMediaOptions {
    private final NotificationOptions notificationOptions;

    private CastMediaOptions(Builder builder) {
        notificationOptions = builder.notificationOptions;
    }

    public static final class Builder {
        private NotificationOptions notificationOptions;

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            this.notificationOptions = notificationOptions;
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions(this);
        }
    }
}
