/*
 * Shows the user's current device and the other connected devices, with status text and an upsell
 * button that depend on the streaming device limit, and lets the user rename or remove devices.
 * onCreate sets up the toolbar, a DeviceViewHolder for the current device and a DeviceAdapter for
 * the others. It then obtains DeviceManagementViewModel and subscribes to its view object and its
 * loading flag. Each new view object rebuilds the status area, the current-device row and the
 * list. Rename and remove actions from either the holder or the adapter go back through the view
 * model, whose callbacks report success as a short toast. refreshDevices is called on every
 * resume.
 */
package cz.o2.o2tv.activities.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import cz.pelvalin.mobile.langusta.L
import cz.o2.o2tv.R
import cz.o2.o2tv.activities.base.BaseActivity
import cz.o2.o2tv.adapters.DeviceAdapter
import cz.o2.o2tv.carousel.DeviceViewHolder
import cz.o2.o2tv.config.AppPreferences.UpsellUrls
import cz.o2.o2tv.extensions.applyIfNotNull2 as safeNullCall
import cz.o2.o2tv.viewmodel.DeviceManagementViewModel
import cz.o2.o2tv.core.models.unity.Device
import cz.o2.o2tv.dialogs.ProfileDialogs
import cz.o2.o2tv.utils.UrlOpener
import cz.o2.o2tv.views.RecyclerViewWithEmpty
import io.supercharge.shimmerlayout.ShimmerLayout

/**
 * Activity which try to represent information about user's devices and enable removing and renaming operations.
 */
class DeviceManagementActivity : BaseActivity() {

    /**
     * Launches the screen with a bare intent; nothing is read from extras, because everything
     * shown comes from the view model.
     */
    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, DeviceManagementActivity::class.java))
        }
    }

    /**
     * Assigned near the end of onCreate. The callbacks on the current-device holder read it only
     * when clicked, so they can be created before it is set.
     */
    private lateinit var viewModel: DeviceManagementViewModel
    /**
     * Created in onCreate before observeDeviceState is called, which the observer relies on when
     * it binds the current device.
     */
    private lateinit var currentDeviceViewHolder: DeviceViewHolder

    /**
     * Observes the device's state and updates the UI accordingly.
     */
    private fun observeDeviceState() {
        viewModel.viewObject.observe(this@DeviceManagementActivity, object : Observer<DeviceManagementViewModel.DeviceManagementViewObject> {
            override fun onChanged(viewObject: DeviceManagementViewModel.DeviceManagementViewObject) {

                // The o2Identifier flag picks between two rule sets. With it, limits 1–2 and 3–4
                // each get their own texts. Without it, only a limit of 1 shows the status area.
                // Any other limit, including null, hides the status, description, upsell button
                // and upsell hint.
                if (viewObject.o2Identifier) {
                    when (viewObject.currentStreamingDeviceLimit) {
                        1, 2 -> {
                            if (viewObject.currentStreamingDeviceCount != 0) {
                                findViewById<TextView>(R.id.textView_status).apply {
                                    text = L.getString("profile.device.management.heading.one.streaming",
                                        viewObject.currentStreamingDeviceCount,
                                        viewObject.currentStreamingDeviceLimit)
                                    // Red marks a full limit: with limit 2, a count of 1 stays
                                    // white and a count of 2 turns red, while limit 1 turns red as
                                    // soon as one device streams. The elvis fallback has no effect
                                    // here, because this branch only runs for limits 1 or 2.
                                    setTextColor(if (viewObject.currentStreamingDeviceCount >= (viewObject.currentStreamingDeviceLimit
                                                ?: 0)) Color.RED else Color.WHITE)
                                }
                                findViewById<TextView>(R.id.textView_deviceLimitDescription).apply {
                                    // With a limit of two devices and one streaming, one more device may still be used
                                    text = if (viewObject.currentStreamingDeviceLimit == 2 && viewObject.currentStreamingDeviceCount == 1)
                                        L.getString("profile.device.management.body.max.one.or.two", viewObject.currentStreamingDeviceLimit)
                                    else
                                        L.getString("profile.device.management.body.max.one.turnoff.one")
                                }
                            } else {
                                findViewById<TextView>(R.id.textView_status).apply {
                                    text = L.getString("profile.device.management.heading.noone.streaming")
                                    setTextColor(Color.WHITE)
                                }
                                findViewById<TextView>(R.id.textView_deviceLimitDescription).apply {
                                    text = L.getString("profile.device.management.body.max.one.or.two", viewObject.currentStreamingDeviceLimit)
                                }
                            }
                            // For the small limits the upsell button opens the profile order
                            // screen, whether or not anything is streaming.
                            findViewById<Button>(R.id.button_upsell).apply {
                                text = L.getString("profile.device.management.button.family")
                                setOnClickListener { OrderVasProfileActivity.start(this@DeviceManagementActivity) }
                            }
                            findViewById<TextView>(R.id.textView_status).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.textView_deviceLimitDescription).visibility = View.VISIBLE
                            findViewById<Button>(R.id.button_upsell).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.textView_upsellDescription).visibility = View.VISIBLE
                        }

                        3, 4 -> {
                            // Counts 0 to 2 are treated as below the limit for both 3 and 4 and
                            // stay white. Any other count, for example 3 of 4 or 4 of 4, takes the
                            // else branch with red text and the external upsell.
                            when (viewObject.currentStreamingDeviceCount) {
                                0, 1, 2 -> {
                                    findViewById<TextView>(R.id.textView_status).apply {
                                        // A count of 0 uses the no-one-streaming heading instead
                                        // of formatting 0 against the limit.
                                        text = if (viewObject.currentStreamingDeviceCount == 0)
                                            L.getString("profile.device.management.heading.noone.streaming")
                                        else
                                            L.getString("profile.device.management.heading.many.streaming",
                                                viewObject.currentStreamingDeviceCount,
                                                viewObject.currentStreamingDeviceLimit)
                                        setTextColor(Color.WHITE)
                                    }
                                    findViewById<TextView>(R.id.textView_deviceLimitDescription).apply { text = L.getString("profile.device.management.body.max.many.new") }
                                    findViewById<TextView>(R.id.textView_status).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.textView_deviceLimitDescription).visibility = View.VISIBLE
                                    // Only the button's visibility changes here, so its text and
                                    // click listener stay as an earlier update left them.
                                    findViewById<Button>(R.id.button_upsell).visibility = View.GONE
                                    findViewById<TextView>(R.id.textView_upsellDescription).visibility = View.VISIBLE
                                }
                                else -> {
                                    findViewById<TextView>(R.id.textView_status).apply {
                                        text = L.getString("profile.device.management.heading.many.streaming",
                                            viewObject.currentStreamingDeviceCount,
                                            viewObject.currentStreamingDeviceLimit)
                                        setTextColor(Color.RED)
                                    }
                                    findViewById<TextView>(R.id.textView_deviceLimitDescription).apply { text = L.getString("profile.device.management.body.max.many.turnoff.one") }
                                    findViewById<Button>(R.id.button_upsell).apply {
                                        text = L.getString("profile.device.management.button.next.O2TV")
                                        // Opens the upsell URL from app preferences in a custom
                                        // tab with an empty bundle; the family hint is hidden in
                                        // this state.
                                        setOnClickListener { UrlOpener.INSTANCE.openInCustomTab(this@DeviceManagementActivity, UpsellUrls.limiterO2TvIdUpsellUrl, Bundle()) }
                                    }
                                    findViewById<TextView>(R.id.textView_status).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.textView_deviceLimitDescription).visibility = View.VISIBLE
                                    findViewById<Button>(R.id.button_upsell).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.textView_upsellDescription).visibility = View.GONE
                                }
                            }
                        }
                        else -> {
                            findViewById<TextView>(R.id.textView_status).visibility = View.GONE
                            findViewById<TextView>(R.id.textView_deviceLimitDescription).visibility = View.GONE
                            findViewById<Button>(R.id.button_upsell).visibility = View.GONE
                            findViewById<TextView>(R.id.textView_upsellDescription).visibility = View.GONE
                        }
                    }
                } else {
                    // Without o2Identifier only a single-device limit shows anything. A count of 1
                    // of 1 turns the heading red, a count of 0 shows the want-more text, and in
                    // both cases the button leads to the same external upsell as the 3–4 branch.
                    if (viewObject.currentStreamingDeviceLimit == 1) {
                        if ((viewObject.currentStreamingDeviceCount != 0)) {
                            findViewById<TextView>(R.id.textView_status).apply {
                                text = L.getString("profile.device.management.heading.one.streaming",
                                    viewObject.currentStreamingDeviceCount,
                                    viewObject.currentStreamingDeviceLimit)
                                setTextColor(Color.RED)
                            }

                            findViewById<TextView>(R.id.textView_deviceLimitDescription).apply { text = L.getString("profile.device.management.body.max.many.turnoff.one") }

                        } else {
                            findViewById<TextView>(R.id.textView_status).apply {
                                text = L.getString("profile.device.management.heading.noone.streaming")
                                setTextColor(Color.WHITE)
                            }
                            findViewById<TextView>(R.id.textView_deviceLimitDescription).apply { text = L.getString("profile.device.management.body.max.many.want.more") }

                        }
                        findViewById<Button>(R.id.button_upsell).apply {
                            text = L.getString("profile.device.management.button.next.O2TV")
                            setOnClickListener {
                                UrlOpener.INSTANCE.openInCustomTab(this@DeviceManagementActivity, UpsellUrls.limiterO2TvIdUpsellUrl, Bundle())
                            }
                        }
                        findViewById<TextView>(R.id.textView_status).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.textView_deviceLimitDescription).visibility = View.VISIBLE
                        findViewById<Button>(R.id.button_upsell).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.textView_upsellDescription).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.textView_status).visibility = View.GONE
                        findViewById<TextView>(R.id.textView_deviceLimitDescription).visibility = View.GONE
                        findViewById<Button>(R.id.button_upsell).visibility = View.GONE
                        findViewById<TextView>(R.id.textView_upsellDescription).visibility = View.GONE
                    }
                }

                // The row is bound only when a device exists and is hidden otherwise, so a null
                // currentDevice leaves the holder showing its previous device, but out of sight.
                findViewById<View>(R.id.layout_currentDevice).apply {
                    val device = viewObject.currentDevice
                    if (device != null) {
                        currentDeviceViewHolder.bindDevice(device)
                    }
                    visibility = if (device != null) View.VISIBLE else View.GONE
                }
                findViewById<RecyclerViewWithEmpty>(R.id.recyclerView).run {
                    // The cast relies on onCreate having installed a DeviceAdapter before this
                    // observer was registered.
                    val adapter = adapter as DeviceAdapter
                    // The list is cleared before the new one is submitted, so each update starts
                    // from an empty list.
                    adapter.submitList(null)
                    (getAdapter() as DeviceAdapter).submitList(viewObject.otherDevices)
                }
            }
        })
    }

    /**
     * Observe loading state showing shimmer trying to represent loading devices.
     */
    private fun observeLoadingState() {
        viewModel.loadingState.observe(this@DeviceManagementActivity, object : Observer<Boolean> {
            override fun onChanged(isLoading: Boolean) {
                // The shimmer is made visible before its animation starts and stopped before it is
                // hidden, so it does not animate while gone.
                if (isLoading) {
                    findViewById<ShimmerLayout>(R.id.layout_loading).run {
                        visibility = View.VISIBLE
                        startShimmerAnimation()
                    }
                } else {
                    findViewById<ShimmerLayout>(R.id.layout_loading).run {
                        stopShimmerAnimation()
                        visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * Remove the device via view model and show the result as a toast.
     */
    private fun removeDeviceById(deviceId: String) {
        // The view model reports the outcome through the callback, and the success flag selects
        // the toast key.
        viewModel.removeDevice(deviceId) { success ->
            makeToast(if (success) "profile.remove.device.success" else "profile.remove.device.failed")
        }
    }

    /**
     * Show dialog enabling user to change the name of selected device.
     */
    private fun showRenameDialog(deviceId: String, currentName: String) {
        ProfileDialogs.createRenameDeviceDialog(this, currentName, MaterialDialog.InputCallback { _, input ->
            val name = input.toString().trim()
            viewModel.renameDevice(deviceId, name) { success ->
                makeToast(if (success) "profile.rename.device.success" else "profile.rename.device.failed")
            }
        }).show()
    }

    /**
     * Show toast with message provided from language resources ([L]).
     * @param resId Language resource ID.
     */
    private fun makeToast(resId: String) = safeNullCall(this, L.getString(resId), ToastMaker)

    /**
     * Callbacks from the device adapter (rename device, remove device).
     */
    private val deviceListener = object : DeviceAdapter.Listener {
        // The rename entry of the row's menu. A null name pre-fills the dialog with an empty string.
        override fun onLongClick(device: Device) {
            showRenameDialog(device.id, device.name ?: "")
        }

        // The remove entry of the row's menu removes the device straight away.
        override fun onClick(device: Device) {
           removeDeviceById(device.id)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_device_management)
        // The toolbar has to be installed as the support action bar before supportActionBar is
        // read below, which is what the not-null assertion depends on.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar!!.apply {
            title = L.getString("profile.device.management")
            setHomeButtonEnabled(true)
            // Enables the up arrow, whose clicks reach onOptionsItemSelected as android.R.id.home.
            setDisplayHomeAsUpEnabled(true)
        }

        findViewById<TextView>(R.id.textView_upsellDescription).apply { text = L.getString("profile.device.management.hint.family") }
        findViewById<TextView>(R.id.textView_currentDeviceTitle).apply { text = L.getString("profile.currently.used.device") }
        // The holder wraps the fixed current-device layout rather than a recycled row, so it is
        // created once and rebound by the observer on each update.
        currentDeviceViewHolder = DeviceViewHolder(
            findViewById<LinearLayout>(R.id.layout_currentDeviceWrapper),
            findViewById<View>(R.id.layout_currentDevice)
        ).apply {
            // Both arguments are ignored, and the device is read from the latest view object at
            // click time. Nothing happens if there is no value yet or no current device.
            removeCallback = { _, _ ->
                viewModel.viewObject.value?.apply {
                    val device = currentDevice ?: return@apply
                    removeDeviceById(device.id)
                }
            }
            // Same lookup as the remove callback; a null device name pre-fills the dialog with an
            // empty string.
            renameCallback = { _, _ ->
                viewModel.viewObject.value?.apply {
                    val device = currentDevice ?: return@apply
                    showRenameDialog(device.id, device.name ?: "")
                }
            }
        }
        findViewById<TextView>(R.id.textView_otherDevicesTitle).apply { text = L.getString("profile.connected.devices") }
        // The adapter and its listener are installed before the observers below are registered,
        // because the observer casts this adapter.
        findViewById<RecyclerViewWithEmpty>(R.id.recyclerView).run {
            val listAdapter = DeviceAdapter()
            listAdapter.listener = deviceListener
            adapter = listAdapter
        }

        // ViewModelProviders scopes the view model to this activity, so the same instance and its
        // state survive configuration changes.
        viewModel = ViewModelProviders.of(this).get(DeviceManagementViewModel::class.java)
        // Both observers use this activity as lifecycle owner, so they receive updates only while
        // it is active and are removed when it is destroyed.
        observeDeviceState()
        observeLoadingState()
    }

    /**
     * Up navigation just finishes the activity; other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = if (item.itemId == android.R.id.home) {
        finish()
        true
    } else {
        super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the first, so returning from the order screen or a
        // custom tab reloads the devices.
        viewModel.refreshDevices()
    }

}
