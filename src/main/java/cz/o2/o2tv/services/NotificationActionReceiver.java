/*
 * Forwards each received broadcast to NotificationService by retargeting the same intent at that
 * service's class and passing it, with the context, to the companion's enqueue.
 */
package cz.o2.o2tv.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;
public final class NotificationActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        NotificationService.Companion companion = NotificationService.Companion;
        // Only the intent's target component is replaced; its action and extras go along
        // unchanged.
        intent.setClass(context, NotificationService.class);
        companion.enqueue(context, intent);
    }
}
