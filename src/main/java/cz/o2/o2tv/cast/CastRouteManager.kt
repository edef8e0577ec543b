/*
 * Keeps a name-sorted list of enabled TV routes that support remote playback, and tells registered
 * listeners whenever that list is rebuilt or cleared. init obtains the MediaRouter and, once the
 * cast context arrives, attaches a process lifecycle observer and a cast-state listener, both of
 * which feed into refreshRoutes. While the process is started, the route callback runs active
 * discovery and rebuilds the list on every route add, remove or change. On stop, discovery ends
 * and the list is emptied. selectRoute and activeRoute then act on that list and on the router's
 * current selection.
 */
package cz.o2.o2tv.cast

import android.content.Context

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.mediarouter.media.MediaControlIntent
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter

import com.google.android.gms.cast.CastMediaControlIntent

object CastRouteManager {

	/** This object, for callers that reach it as CastRouteManager.instance. */
	@JvmField
	val instance = this

	private lateinit var mMediaRouter: MediaRouter

	private val routeSelector: MediaRouteSelector
	private val routeCallback = RouteChangeCallback()
	/**
	 * Runs once, when the object is first touched, so the cast application ID from
	 * ChromecastHelper must be readable by then.
	 */
	init {
		val builder = MediaRouteSelector.Builder()
		builder.addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
		builder.addControlCategory(CastMediaControlIntent.categoryForCast(ChromecastHelper.chromecastOptions.chromecastApplicationId))
		routeSelector = builder.build()
	}

	/**
	 * Listeners are removed by equality, so removeListener needs the same lambda instance that was
	 * added.
	 */
	private val listeners = mutableListOf<(() -> Unit)>()

	var routes: List<MediaRouter.RouteInfo> = listOf()
		private set

	val hasRoutes: Boolean
		get() = !routes.isEmpty()

	/**
	 * Unlike refreshRoutes, this skips the isEnabled check, so a selected but disabled TV route
	 * still counts as active.
	 */
	val activeRoute: MediaRouter.RouteInfo?
		get() {
			return if (mMediaRouter.selectedRoute.deviceType == MediaRouter.RouteInfo.DEVICE_TYPE_TV &&
				mMediaRouter.selectedRoute.supportsControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
			)
				mMediaRouter.selectedRoute
			else null
		}

	/**
	 * Must be called before activeRoute, isCasting or selectRoute, or reading the lateinit
	 * router throws.
	 */
	fun init(context: Context) {
		mMediaRouter = MediaRouter.getInstance(context.applicationContext)

		// If the cast context comes back null, the lifecycle observer is still added but no
		// cast-state listener is.
		CastContextProvider.requestCastContext(context.applicationContext) { castContext ->
			ProcessLifecycleOwner.get().lifecycle.addObserver(CastLifecycleObserver())
			castContext?.addCastStateListener {
				refreshRoutes()
			}
		}
	}
	class CastLifecycleObserver : DefaultLifecycleObserver {

		override fun onStart(owner: LifecycleOwner) {
			super.onStart(owner)
			refreshRoutes()
			mMediaRouter.addCallback(
				routeSelector, routeCallback,
				MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY
			)
		}

		override fun onStop(owner: LifecycleOwner) {
			super.onStop(owner)
			mMediaRouter.removeCallback(routeCallback)
			routes = listOf()
			dispatchListeners()
		}
	}

	fun addListener(listener: () -> Unit) {
		listeners.add(listener)
	}

	fun removeListener(listener: () -> Unit) {
		listeners.remove(listener)
	}

	/**
	 * A null ID unselects the current route, while an ID not present in routes does nothing.
	 */
	fun selectRoute(activeRoute: String?) {
		if(activeRoute!= null) {
			val route = routes.find {
				it.id == activeRoute
			}
			route?.let { mMediaRouter.selectRoute(it) }
		} else {
			mMediaRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED)
		}
	}

	fun isCasting(): Boolean = activeRoute != null

	/**
	 * compareValues puts a null name first, and other names follow case-sensitive String order, so
	 * "Living room" sorts before "bedroom".
	 */
	private class RouteNameComparator<T> : Comparator<T> {
		override fun compare(o1: T, o2: T): Int {
			if (o1 !is MediaRouter.RouteInfo) {
				throw ClassCastException()
			} else if (o2 !is MediaRouter.RouteInfo) {
				throw ClassCastException()
			}
			return compareValues(o1.name, o2.name)
		}
	}

	class RouteChangeCallback() : MediaRouter.Callback() {
		override fun onRouteAdded(router: MediaRouter, route: MediaRouter.RouteInfo) {
			refreshRoutes()
		}

		override fun onRouteRemoved(router: MediaRouter, route: MediaRouter.RouteInfo) {
			refreshRoutes()
		}

		override fun onRouteChanged(router: MediaRouter, route: MediaRouter.RouteInfo) {
			refreshRoutes()
		}
	}

	private fun refreshRoutes() {
		val routes =
			ArrayList<MediaRouter.RouteInfo>()

		for (route: MediaRouter.RouteInfo in mMediaRouter.routes) {
			// Same test as activeRoute, plus isEnabled, so disabled devices are never offered.
			if (route.deviceType == MediaRouter.RouteInfo.DEVICE_TYPE_TV &&
				route.isEnabled &&
				route.supportsControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
			)
				routes.add(route)
		}

		val sortedRoutes = routes.sortedWith(RouteNameComparator())
		setRoutes(sortedRoutes)

		dispatchListeners()
	}

	private fun setRoutes(list: List<MediaRouter.RouteInfo>) {
		routes = list
	}

	private fun dispatchListeners() {
		// Iterates over a copy, so a listener may add or remove listeners during dispatch without
		// a ConcurrentModificationException.
		ArrayList(listeners).forEach {
			it.invoke()
		}
	}
}
