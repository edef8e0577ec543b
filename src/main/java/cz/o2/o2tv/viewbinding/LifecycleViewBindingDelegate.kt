/*
 * Lazily builds a view binding with the supplied binder, and keeps it only when shouldCacheBinding
 * accepts the owner's current lifecycle state. A kept binding gets a DestroyObserver that, on
 * ON_DESTROY, posts a clear through mainHandler and then detaches itself. A binding that is not
 * kept is built again on every read.
 */
package cz.o2.o2tv.viewbinding

import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import cz.pelvalin.o2.o2tv.player.viewbinding.mainHandler

import kotlin.properties.ReadOnlyProperty

import kotlin.reflect.KProperty

abstract class LifecycleViewBindingDelegate<T, B> constructor(
    private val binder: (T) -> B
) : ReadOnlyProperty<T, B> {
    private var binding: B? = null

    @MainThread
    override fun getValue(thisRef: T, property: KProperty<*>): B {
        val cached = binding
        if (cached != null) return cached

        val lifecycle = getViewBindingLifecycleOwner(thisRef).lifecycle
        val newBinding = binder(thisRef)
        // When this returns false, binder runs again on every read until a lifecycle state is
        // accepted.
        if (shouldCacheBinding(thisRef, lifecycle.currentState)) {
            val observer = DestroyObserver()
            lifecycle.addObserver(observer)
            binding = newBinding
        } else {
            scheduleClear()
        }
        return newBinding
    }

    protected abstract fun shouldCacheBinding(thisRef: T, lifecycleState: Lifecycle.State): Boolean
    protected abstract fun getViewBindingLifecycleOwner(thisRef: T): LifecycleOwner

    // Clears the cached binding on the main thread.
    private fun scheduleClear() {
        mainHandler.post { clearBinding() }
    }

    private fun clearBinding() {
        binding = null
    }

    inner class DestroyObserver: LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(owner: LifecycleOwner) {
            // Posting the clear instead of doing it at once lets code that reacts to the same
            // ON_DESTROY still read the cached binding.
            scheduleClear()
            owner.lifecycle.removeObserver(this)
        }
    }
}
