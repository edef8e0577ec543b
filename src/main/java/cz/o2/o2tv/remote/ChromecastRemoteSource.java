/*
 * Presents the cast routes known to CastRouteManager as ChromecastDevice entries for the generic
 * remote device interface, and forwards selection, listeners and casting state to that manager.
 * The selected device is looked up from the manager's active route on each call and is not stored
 * here.
 */
package cz.o2.o2tv.remote;

import androidx.mediarouter.media.MediaRouter;

import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.cast.CastRouteManager;
import cz.o2.o2tv.config.AppPreferences;
import cz.o2.o2tv.core.models.view.remote.ChromecastDevice;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ChromecastRemoteSource implements RemoteDeviceSource<ChromecastDevice> {

	@Override
	public List<ChromecastDevice> getDevices() {
		Iterable<MediaRouter.RouteInfo> routes = CastRouteManager.instance.getRoutes();
		// Presized to the route count when routes is a collection, otherwise to 10.
		List<ChromecastDevice> devices = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(routes, 10));
		Iterator<MediaRouter.RouteInfo> iterator = routes.iterator();

		while (iterator.hasNext()) {
			MediaRouter.RouteInfo route = iterator.next();
			String name = route.getName();
			String id = route.getId();
			ChromecastDevice device = new ChromecastDevice(name, id);
			// The active route is read again on each pass; with no active route, each route id is
			// compared against null.
			MediaRouter.RouteInfo activeRoute = CastRouteManager.instance.getActiveRoute();
			// a device is selected when its route is the active one
			device.setSelected(Intrinsics.areEqual(activeRoute == null ? null : activeRoute.getId(), route.getId()));
			devices.add(device);
		}

		return devices;
	}

	@Override
	public void addRouteChangeListener(Function0<Unit> listener) {
		CastRouteManager.instance.addListener(listener);
	}

	@Override
	public ChromecastDevice getSelectedDevice() {
		// Builds a new device from the active route rather than reusing one from getDevices,
		// always marked selected; with no active route the result is null.
		MediaRouter.RouteInfo activeRoute = CastRouteManager.instance.getActiveRoute();
		ChromecastDevice device;
		if (activeRoute != null) {
			String name = activeRoute.getName();
			String id = activeRoute.getId();
			ChromecastDevice selected = new ChromecastDevice(name, id);
			selected.setSelected(true);
			device = selected;
		} else {
			device = null;
		}

		return device;
	}

	@Override
	public void selectDevice(ChromecastDevice device) {
		// A null device is passed on as a null route id.
		CastRouteManager.instance.selectRoute(device != null ? device.getId() : null);
	}

	@Override
	public String getName() {
		String title = L.getString("remote.chromecast.title");
		return title != null ? title : "";
	}

	@Override
	public boolean isConnected() {
		return CastRouteManager.instance.isCasting();
	}

	@Override
	public boolean isEnabled() {
		// Needs both the feature flag and the manager reporting that it has routes.
		return AppPreferences.FeatureFlags.INSTANCE.isChromecastEnabled() && CastRouteManager.instance.getHasRoutes();
	}
}
