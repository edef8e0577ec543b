package cz.o2.o2tv.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import g.y.d.l;

/**
 * Hands notification actions over to NotificationService for background handling.
 */
public final class NotificationActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        l.c(context, "context");
        l.c(intent, "intent");
        NotificationService.Companion companion = NotificationService.Companion;
        // The intent's component is set to NotificationService so it reaches that service.
        intent.setClass(context, NotificationService.class);
        companion.enqueue(context, intent);
    }
}
