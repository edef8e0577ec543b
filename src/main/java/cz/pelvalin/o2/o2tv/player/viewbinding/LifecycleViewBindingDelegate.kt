package cz.pelvalin.o2.o2tv.player.viewbinding

import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Each read before the lifecycle is ready builds a fresh binding; caching starts once isStateReady
 * allows it.
 */
internal abstract class LifecycleViewBindingDelegate<T, B>(private val binder: (T) -> B) : ReadOnlyProperty<T, B> {

	private var cachedBinding: B? = null

	/*
	 *  Schedules the reset of the cached binding once the observed lifecycle is destroyed
	 *  and stops observing it.
	 */
	@Suppress("MemberVisibilityCanBePrivate")
	inner class DestroyObserver : LifecycleObserver {
		@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
		fun onDestroy(owner: LifecycleOwner) {
			// The reset is posted, so code still running during ON_DESTROY can read the cached
			// binding.
			scheduleReset()
			owner.lifecycle.removeObserver(this)
		}
	}

	@MainThread
	override fun getValue(thisRef: T, property: KProperty<*>): B {
		return cachedBinding ?: run {
			val lifecycleOwner = getLifecycleOwner(thisRef)
			val lifecycle = lifecycleOwner.lifecycle

			binder(thisRef).also { binding ->
				if (isStateReady(thisRef, lifecycle.currentState)) {
					lifecycle.addObserver(DestroyObserver())

					// set cached binding only if the state is right
					cachedBinding = binding
				} else {
					// The binding is returned uncached here, so the next read inflates again.
					scheduleReset()
				}
			}
		}
	}

	protected abstract fun isStateReady(thisRef: T, state: Lifecycle.State): Boolean

	protected abstract fun getLifecycleOwner(thisRef: T): LifecycleOwner

	/*
	 *  Clears the cached binding later on the main thread.
	 */
	private fun scheduleReset() {
		mainHandler.post {
			cachedBinding = null
		}
	}

}
