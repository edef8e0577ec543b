/*
 * Turns preference changes to two lock keys into emissions of one shared LiveData<Unit>, which is
 * read through property delegation. Once the fragment is created, each non-null view lifecycle
 * owner registers the preference listener with User. The listener is unregistered when that view
 * is destroyed, so changes are only picked up while a view exists.
 */
package cz.o2.o2tv.extensions

import android.content.SharedPreferences

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import cz.o2.o2tv.core.models.User

import kotlin.properties.ReadOnlyProperty

import kotlin.reflect.KProperty

class LockChangeDelegate(private val fragment: Fragment) :
    ReadOnlyProperty<Fragment, LiveData<Unit>> {
    /**
     * Starting with Unit means an observer gets one value as soon as it starts observing, before
     * any lock key has changed.
     */
    private val lockState = MutableLiveData<Unit>(Unit)

    /**
     * Kept in a field so the same instance passed to register can later be passed to unregister.
     */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
        onLockKeysChanged(sharedPreferences, key)
    }

    init {
        val lifecycle = fragment.lifecycle
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // The listener is registered each time the fragment's view is created and
                // unregistered when its view lifecycle reaches ON_DESTROY.
                // Stop listening once the fragment's view is destroyed.
                fragment.viewLifecycleOwnerLiveData.observe(fragment, Observer { viewOwner ->
                    if (viewOwner == null) return@Observer
                    User.registerPreferenceChangeListener(preferenceListener)
                    viewOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                        override fun onDestroy(owner: LifecycleOwner) {
                            User.unregisterPreferenceChangeListener(preferenceListener)
                        }
                    })
                })
            }
        })
    }

    override fun getValue(thisRef: Fragment, property: KProperty<*>): LiveData<Unit> = lockState

    private fun onLockKeysChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // The key must match a name exactly, and a null key matches neither, so it emits nothing.
        if (listOf("ARE_CHANNELS_LOCKED", "LOCKED_CHANNELS").contains(key)) {
            lockState.value = Unit
        }
    }
}
