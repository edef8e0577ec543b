// Stand-in for the Google Cast framework's CastContext (play-services-cast-framework): the real one
// runs inside the Play services app, which the Robolectric host lacks. This one stands for one Cast
// device on the network: it publishes the device as a MediaRouter route through its own
// MediaRouteProvider; selecting that route connects a CastSession, unselecting it ends the session.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.List;

public final class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    static final String DEVICE_ROUTE_ID = "cast-device-1";
    static final String DEVICE_NAME = "Living room TV";

    private static CastContext instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SessionManager sessionManager = new SessionManager();
    private final List<CastStateListener> castStateListeners = new ArrayList<>();
    /**
     * Starts at NOT_CONNECTED because the one device is always on the network, whereas the Cast
     * framework reports NO_DEVICES_AVAILABLE until it finds a device.
     */
    private int castState = CastState.NOT_CONNECTED;

    private CastContext(Context context, CastOptions options) {
        MediaRouter.getInstance(context).addProvider(new DeviceRouteProvider(context, options.getReceiverApplicationId()));
    }

    /** Must be called on the main thread. Reads the OptionsProvider named in the manifest's meta-data. */
    public static synchronized CastContext getSharedInstance(Context context) {
        // No thread check is made here, unlike the Cast framework, whose getSharedInstance throws
        // IllegalStateException when it is called off the main thread.
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new CastContext(app, loadOptions(app));
        }
        return instance;
    }

    private static CastOptions loadOptions(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String name = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            if (name == null) {
                throw new IllegalStateException("No OptionsProvider: add meta-data " + OPTIONS_PROVIDER_CLASS_NAME_KEY + " to the manifest");
            }
            OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
            return provider.getCastOptions(context);
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to load the OptionsProvider", e);
        }
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        return castState;
    }

    public void addCastStateListener(CastStateListener listener) {
        castStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    private void setCastState(int state) {
        if (state != castState) {
            castState = state;
            for (CastStateListener listener : new ArrayList<>(castStateListeners)) {
                listener.onCastStateChanged(state);
            }
        }
    }

    /** The device answers a connection request on a later turn of the main looper. */
    void connect() {
        if (castState != CastState.NOT_CONNECTED) {
            return;
        }
        setCastState(CastState.CONNECTING);
        handler.post(() -> {
            if (castState == CastState.CONNECTING) {
                // The session is set without any SessionManagerListener callbacks, which the Cast
                // framework's SessionManager sends when a session starts and ends.
                sessionManager.currentSession = new CastSession(handler);
                setCastState(CastState.CONNECTED);
            }
        });
    }

    void disconnect() {
        CastSession session = sessionManager.currentSession;
        sessionManager.currentSession = null;
        if (session != null) {
            session.end();
        }
        setCastState(CastState.NOT_CONNECTED);
    }

    /** Publishes the one device as a TV route for remote playback and for the receiver application. */
    private final class DeviceRouteProvider extends MediaRouteProvider {
        DeviceRouteProvider(Context context, String receiverApplicationId) {
            super(context);
            IntentFilter filter = new IntentFilter();
            filter.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
            filter.addCategory(CastMediaControlIntent.categoryForCast(receiverApplicationId));
            MediaRouteDescriptor route = new MediaRouteDescriptor.Builder(DEVICE_ROUTE_ID, DEVICE_NAME)
                    .addControlFilter(filter)
                    .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                    .build();
            setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(route).build());
        }

        @Override
        public RouteController onCreateRouteController(String routeId) {
            if (!DEVICE_ROUTE_ID.equals(routeId)) {
                return null;
            }
            return new RouteController() {
                @Override
                public void onSelect() {
                    connect();
                }

                @Override
                public void onRelease() {
                    disconnect();
                }
            };
        }
    }
}
