/*
 * Base for JobIntentService workers that run an action, catch its failures and report the outcome
 * as a broadcast whose action string is the action name. A subclass pairs with a ServiceDescriptor
 * that names its class, job ID and actions. The descriptor builds the start intent, enqueues work
 * under that job ID and builds the IntentFilter that receivers can register to hear the results.
 * Inside the service, work goes through safeExecute, which turns success or each caught exception
 * kind into a broadcast carrying SERVICE_STATUS. The database is opened on first use.
 */
package cz.o2.o2tv.core.services;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;

import org.jetbrains.anko.BundleKt;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import java.io.IOException;
import java.util.List;

public abstract class BaseIntentService extends JobIntentService {

    public abstract static class ServiceDescriptor {
        abstract protected Class<?> getServiceClass();

        abstract protected int getJobId();

        abstract protected List<String> getActions();

        @NonNull
        protected String getTag() {
            return (String) TAG.getValue();
        }

        /**
         * Lazy, so getServiceClass is first called by getTag rather than while this base
         * constructor runs, before a subclass's own fields are set.
         */
        private final Lazy TAG = LazyKt.lazy(new Function0<String>() {
            @Override
            public String invoke() {
                return getServiceClass().getSimpleName();
            }
        });

        public final IntentFilter createIntentFilter() {
            IntentFilter intentFilter = new IntentFilter();

            // Each descriptor action becomes a filter action; an empty list yields a filter with
            // no actions, which matches no broadcast.
            for (String action : getActions()) {
                intentFilter.addAction(action);
            }

            return intentFilter;
        }

        protected final Intent createIntent(@NonNull Context context) {
            Intent intent = new Intent(context, getServiceClass());
            return intent;
        }

        /**
         * JobIntentService needs one job ID for all work of a service class, so the ID always
         * comes from getJobId rather than from the caller.
         */
        protected final void enqueue(@NonNull Context context, @NonNull Intent intent) {
            enqueueWork(context, getServiceClass(), getJobId(), intent);
        }
    }

    /**
     * Lazy because getApplication is not set until the service is attached, so the database cannot
     * be fetched at construction; the first getDatabase call fetches it.
     */
    private final Lazy mDatabase = LazyKt.lazy(new Function0<AppDatabase>() {
        public final AppDatabase invoke() {
            return AppDatabase.Companion.get(getApplication());
        }
    });

    protected final AppDatabase getDatabase() {
        return (AppDatabase) this.mDatabase.getValue();
    }

    protected void logApiException(@NonNull String action, @NonNull ApiException e) {
        e.printStackTrace();
    }

    protected void logIoException(@NonNull String action, @NonNull IOException e) {
        e.printStackTrace();
    }

    protected void logException(@NonNull String action, @NonNull Exception e) {
        e.printStackTrace();
    }

    protected void logIllegalState(@NonNull String action, @NonNull IllegalStateException e) {
        e.printStackTrace();
    }

    /**
     * Overrides must call super, since only this method sends the error broadcast; exception is
     * null for every failure other than ApiException.
     */
    @CallSuper
    protected void broadcastError(@NonNull String action, @Nullable ApiException exception) {
        Context context = getApplicationContext();
        Intent intent = new Intent(action);

        intent.putExtras(
                BundleKt.bundleOf(
                        TuplesKt.to(BaseIntentService.SERVICE_STATUS, SERVICE_STATUS_ERROR),
                        TuplesKt.to(BaseIntentService.SERVICE_EXCEPTION, exception)
                ));

        context.sendBroadcast(intent);
    }

    @CallSuper
    protected void broadcastSuccess(@NonNull String action) {
        Context context = this.getApplicationContext();
        Intent intent = new Intent(action);

        intent.putExtras(
                BundleKt.bundleOf(
                        TuplesKt.to(BaseIntentService.SERVICE_STATUS, SERVICE_STATUS_SUCCESS)
                ));

        context.sendBroadcast(intent);
    }

    /**
     * Sends exactly one outcome. A normal return broadcasts success only when notifySuccess is
     * true. An ApiException is logged and broadcast with the error, and the early return stops a
     * second error broadcast. IllegalStateException, IOException or any other Exception gets its
     * own log, then an error broadcast with a null exception. Since broadcastSuccess is inside the
     * try, an exception it throws is also logged and answered with an error broadcast.
     */
    protected final void safeExecute(@NonNull String action, boolean notifySuccess, @NonNull Function0<Unit> function) {
        try {
            // lets javac accept the checked exceptions caught below
            if (false) {
                throw (ApiException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            function.invoke();
            if (notifySuccess) {
                broadcastSuccess(action);
            }
            return;
        } catch (ApiException exception) {
            logApiException(action, exception);
            broadcastError(action, exception);
            return;
        } catch (IllegalStateException exception) {
            logIllegalState(action, exception);
        } catch (IOException exception) {
            logIoException(action, exception);
        } catch (Exception exception) {
            logException(action, exception);
        }
        broadcastError(action, (ApiException) null);
    }

    /** Default-argument bridge of safeExecute: bit 2 of the mask means success is broadcast. */
    protected static void runActionWithDefaults(BaseIntentService service, String action, boolean notifySuccess, Function0<Unit> function, int mask, Object marker) {
        // For example, mask 2 with notifySuccess false still passes true, while mask 0 passes
        // notifySuccess unchanged.
        service.safeExecute(action, (mask & 2) != 0 || notifySuccess, function);
    }

    /**
     * True only when the intent's action equals an entry of supportedActions.
     */
    protected final boolean isSupportedAction(@NonNull List<String> supportedActions, @NonNull Intent intent) {
        return CollectionsKt.contains(supportedActions, intent.getAction());
    }

    /**
     * Bundle keys and status values for the result broadcasts; receivers read SERVICE_STATUS to
     * tell success from error.
     */
    public static final String SERVICE_STATUS = "base_intent_service_status";
    public static final String SERVICE_STATUS_SUCCESS = "base_intent_service_success";
    public static final String SERVICE_STATUS_ERROR = "base_intent_service_error";
    public static final String SERVICE_EXCEPTION = "base_intent_service__exception";

}
