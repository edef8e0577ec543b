// Stand-in for the Google Cast framework's NotificationOptions (see CastContext and CastMediaOptions).
package com.google.android.gms.cast.framework.media;

public final class NotificationOptions {
    /**
     * Held only: this stub has no getTargetActivityClassName, unlike the Cast framework's class.
     */
    private final String targetActivityClassName;

    private NotificationOptions(Builder builder) {
        targetActivityClassName = builder.targetActivityClassName;
    }

    public static final class Builder {
        private String targetActivityClassName;

        public Builder setTargetActivityClassName(String className) {
            targetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions(this);
        }
    }
}
