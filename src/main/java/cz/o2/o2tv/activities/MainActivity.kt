/*
 * Hosts the main tabbed screen: each bottom-navigation tab swaps in a root fragment, and a bottom
 * sheet lists remote cast devices. A deeplink passed in the start intent is routed either to a tab
 * root or to a detail fragment stacked over the home fragment. onCreate wires the views and then
 * the LiveData observers of the remote-device view model, which drive the cast menu item, the
 * device sheet and the cast activity launch. The tab listener is attached only between onStart and
 * onStop, so a tab selected in onCreate is only highlighted, while a later selection also replaces
 * the fragment.
 */
package cz.o2.o2tv.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import cz.pelvalin.mobile.langusta.L
import cz.pelvalin.mobile.langusta.Listener
import cz.o2.o2tv.R
import cz.o2.o2tv.activities.base.FragmentStackActivity
import cz.o2.o2tv.activities.profile.MainProfileActivity
import cz.o2.o2tv.adapters.RemoteDeviceAdapter
import cz.o2.o2tv.extensions.applyIfNotNull
import cz.o2.o2tv.extensions.withClearTime
import cz.o2.o2tv.viewmodel.RemoteDeviceViewModel as MainViewModel
import cz.o2.o2tv.core.models.Deeplink
import cz.o2.o2tv.core.models.view.remote.ChromecastDevice
import cz.o2.o2tv.core.services.UpdateEpgService
import cz.o2.o2tv.fragments.ChannelProgramsFragment
import cz.o2.o2tv.fragments.HomeFragment
import cz.o2.o2tv.fragments.ProgramFragment
import cz.o2.o2tv.fragments.RecordingsFragment
import cz.o2.o2tv.fragments.SlugProcessFragment
import cz.o2.o2tv.fragments.VideoLibraryFragment
import cz.o2.o2tv.detail.MovieDetailFragment
import cz.o2.o2tv.detail.ProgramDetailFragment2
import cz.o2.o2tv.detail.PvrProgramDetailFragment
import cz.o2.o2tv.detail.SerialDetailFragment
import cz.o2.o2tv.carousel3.SearchFragment
import cz.o2.o2tv.utils.toIntSafely
import cz.o2.o2tv.utils.toLongSafely
import cz.o2.o2tv.views.RecyclerViewWithEmpty
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : FragmentStackActivity() {

    /**
     * Lazily created map from view id to the view found for it; filled by findCachedView and kept
     * for the activity's lifetime.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Behavior of the remote-device list sheet, set in setupRemoteDevicesList; onBackPressed and
     * toggleCastSheet read its state, so it must be initialized before either runs.
     */
    private lateinit var mCastDevicesSheetBehavior: BottomSheetBehavior<View>
    private lateinit var mRemoteDevicesAdapter: RemoteDeviceAdapter
    /**
     * Stays null until onCreateOptionsMenu runs, so LiveData updates that arrive earlier are
     * ignored by updateCastMenuItem.
     */
    private var chromecastMenuItem: MenuItem? = null
    private lateinit var mViewModel: MainViewModel

    companion object {

        /**
         * Starts this activity, attaching the deeplink as a serializable extra under "deeplink",
         * which onCreate reads back. With clearTask the caller gets RESULT_CANCELED and finishes
         * together with the activities below it in its affinity, after the new activity has been
         * requested.
         */
        fun start(activity: Activity, deeplink: Deeplink? = null, clearTask: Boolean = false) {
            val intent = Intent(activity, MainActivity::class.java)
            if (deeplink != null) {
                intent.putExtra("deeplink", deeplink)
            }
            activity.startActivity(intent)

            if (clearTask) {
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finishAffinity()
            }
        }
    }

    override fun getLanguageListener(): Listener? {
        return langListener
    }

    /**
     * Re-applies the five tab titles using the string L.getString gives for each key; a menu item
     * missing from the menu is skipped by the safe calls.
     */
    private val langListener = Listener { _, _ ->
        (findCachedView(R.id.bottomNavigationView) as BottomNavigationView?)?.menu?.also {
            it.findItem(R.id.action_home)?.title = L.getString("navigation.home.title")
            it.findItem(R.id.action_recordings)?.title = L.getString("navigation.recordings.title")
            it.findItem(R.id.action_program)?.title = L.getString("navigation.program.title")
            it.findItem(R.id.action_video_library)?.title = L.getString("navigation.video.title")
            it.findItem(R.id.action_search)?.title = L.getString("navigation.search.title")
        }
    }

    /**
     * On first creation only, the EPG update service is started and the deeplink or the home tab
     * is shown; on recreation these steps are skipped, so a deeplink is handled once. Both layout
     * helpers run before the observers because the observers use the adapter and the sheet
     * behavior.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        setupNavigationLabels()
        setupRemoteDevicesList()
        if (savedInstanceState == null) {
            UpdateEpgService.start(applicationContext)
            val deeplink = intent.getSerializableExtra("deeplink") as? Deeplink
            if (deeplink != null) {
                handleDeeplink(deeplink)
            } else {
                // The fragment is shown explicitly because the navigation listener is not attached
                // until onStart, so setting selectedItemId here only highlights the tab.
                showMainFragment(R.id.action_home)
                (findCachedView(R.id.bottomNavigationView) as BottomNavigationView).selectedItemId = R.id.action_home
            }
        }
        observeCastState()
        observeRemoteDevices()
    }

    /**
     * Walks the children of the navigation view's first child, one per tab, and zeroes the left
     * and right padding of both label views while keeping top and bottom padding.
     */
    private fun setupNavigationLabels() {
        (findCachedView(R.id.bottomNavigationView) as BottomNavigationView).let { view ->
            (view.getChildAt(0) as ViewGroup).apply {
                for (i in 0..this.childCount - 1) {
                    this.getChildAt(i).let { item ->
                        with(TextPaddingReset) {
                            item.findViewById<TextView>(R.id.navigation_bar_item_small_label_view).resetHorizontalPadding()
                            item.findViewById<TextView>(R.id.navigation_bar_item_large_label_view).resetHorizontalPadding()
                        }
                    }
                }
            }
        }
    }

    /**
     * Scopes the padding extension so it is usable only inside with(TextPaddingReset) blocks.
     */
    private object TextPaddingReset {
        fun TextView.resetHorizontalPadding() {
            this.setPadding(0, this.paddingTop, 0, this.paddingBottom)
        }
    }

    /**
     * peekHeight 0 with the collapsed state keeps the sheet fully out of view until
     * toggleCastSheet expands it. Selecting a row hands the device to the view model, which may
     * later emit it through remoteDeviceData.
     */
    private fun setupRemoteDevicesList() {
        mCastDevicesSheetBehavior = BottomSheetBehavior.from<View>(findCachedView(R.id.recyclerView_remoteDevices) as RecyclerViewWithEmpty).also {
            it.peekHeight = 0
            it.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        mRemoteDevicesAdapter = RemoteDeviceAdapter().also {
            it.itemCallback = { remoteDevice ->
                mViewModel.onRemoteDeviceSelected(remoteDevice)
            }
        }
        (findCachedView(R.id.recyclerView_remoteDevices) as RecyclerViewWithEmpty).also {
            it.adapter = mRemoteDevicesAdapter
            it.layoutManager = LinearLayoutManager(this)
        }
    }

    private fun observeRemoteDevices() {
        // Each emission replaces the adapter's rows with the new device list.
        mViewModel.remoteDevicesData.observe(this, Observer { remoteDevices ->
            mRemoteDevicesAdapter.setItems(remoteDevices)
        })
    }

    /**
     * Every sessionActiveData emission flips the sheet, whatever value it carries. Only a
     * ChromecastDevice from remoteDeviceData starts ChromecastActivity; other device types are
     * ignored.
     */
    private fun observeCastState() {
        mViewModel.apply {
            remoteButtonVisibilityData.observe(this@MainActivity, Observer {
                updateCastMenuItem()
            })
            sessionActiveData.observe(this@MainActivity, Observer {
                toggleCastSheet()
            })
            remoteDeviceData.observe(this@MainActivity, Observer { remoteDevice ->
                when (remoteDevice) {
                    is ChromecastDevice -> ChromecastActivity.start(this@MainActivity)
                }
            })
        }
    }

    /**
     * Links with the https scheme are matched against URL path patterns; links with any other
     * scheme are matched on the exact path and read their values from query parameters. Each
     * branch shows its fragments and yields the tab id that is highlighted at the end.
     */
    private fun handleDeeplink(deeplink: Deeplink) {
        val selectedMenuItem = when (deeplink.scheme) {
            "https" -> {
                // A trailing slash is appended so that every pattern can require one:
                // "/tv/nahravky" becomes "/tv/nahravky/".
                val path = if (deeplink.path.endsWith("/")) deeplink.path else deeplink.path + "/"
                when {
                    // Splitting "/tv/porad/123/" on "/" gives ["", "tv", "porad", "123", ""]; size
                    // 5 minus 2 is index 3, the id "123". Because [0-9]* also matches no digits,
                    // the id segment can be empty and is then passed to toLongSafely as "".
                    path.matches(Regex("^\\/tv\\/porad\\/[0-9]*\\/$")) -> {
                        val paths = path.split("/")
                        // Home replaces the whole stack, and the detail fragment is pushed onto
                        // the back stack so that back returns to home.
                        replaceFragment(HomeFragment.newInstance(), popBackStackInclusive = true)
                        ProgramDetailFragment2.newInstance(
                            paths[paths.size - 1 - 1].toLongSafely(),
                            ""
                        ).also {
                            replaceFragment(it, addToBackStack = true)
                        }
                        R.id.action_home
                    }
                    // "/tv/porad/123/prehrat/" splits into six parts, so size minus 3 is again
                    // index 3, the "123" segment.
                    path.matches(Regex("^\\/tv\\/porad\\/[0-9]*\\/prehrat\\/$")) -> {
                        val paths = path.split("/")
                        replaceFragment(HomeFragment.newInstance(), popBackStackInclusive = true)
                        ProgramDetailFragment2.newInstance(
                            paths[paths.size - 1 - 2].toLongSafely(),
                            "",
                            play = true
                        ).also {
                            replaceFragment(it, addToBackStack = true)
                        }
                        R.id.action_home
                    }
                    path.matches(Regex("^\\/tv\\/serial\\/[0-9]*\\/$")) -> {
                        val paths = path.split("/")
                        replaceFragment(HomeFragment.newInstance(), popBackStackInclusive = true)
                        SerialDetailFragment.newInstance(
                            paths[paths.size - 1 - 1].toLongSafely(),
                            ""
                        ).also {
                            replaceFragment(it, addToBackStack = true)
                        }
                        R.id.action_home
                    }
                    // Same shape as the program detail branch, but the id is parsed with
                    // toIntSafely for the movie fragment.
                    path.matches(Regex("^\\/videoteka\\/film\\/[0-9]*\\/$")) -> {
                        val paths = path.split("/")
                        replaceFragment(HomeFragment.newInstance(), popBackStackInclusive = true)
                        MovieDetailFragment.newInstance(
                            paths[paths.size - 1 - 1].toIntSafely(),
                            ""
                        ).also {
                            replaceFragment(it, addToBackStack = true)
                        }
                        R.id.action_home
                    }
                    path.matches(Regex("^\\/videoteka\\/film\\/[0-9]*\\/prehrat\\/$")) -> {
                        val paths = path.split("/")
                        replaceFragment(HomeFragment.newInstance(), popBackStackInclusive = true)
                        MovieDetailFragment.newInstance(
                            paths[paths.size - 1 - 2].toIntSafely(),
                            "",
                            play = true
                        ).also {
                            replaceFragment(it, addToBackStack = true)
                        }
                        R.id.action_home
                    }
                    path.matches(Regex("^\\/tv\\/nahravky\\/$")) -> {
                        showMainFragment(R.id.action_recordings)
                        R.id.action_recordings
                    }
                    path.matches(Regex("^\\/tv\\/program\\/$")) -> {
                        showMainFragment(R.id.action_program)
                        R.id.action_program
                    }
                    path.matches(Regex("^\\/filmy\\/videoteka\\/$")) -> {
                        showMainFragment(R.id.action_video_library)
                        R.id.action_video_library
                    }
                    // Paths whose tail is lowercase letters, commas, hyphens or (under /tv/porady)
                    // slashes are handed whole to SlugProcessFragment. This fragment replaces the
                    // current one without popping the stack or adding to it.
                    path.matches(Regex("^\\/tv\\/porady\\/[a-z,\\-,\\/]*\\/$")
                    )
                            || path.matches(Regex("^\\/filmy\\/videoteka\\/[a-z,-]*\\/$")
                            )
                            || path.matches(Regex("^\\/tv\\/porad\\/[0-9]*\\/prehrat\\/$")
                            )
                    -> {
                        replaceFragment(
                            fragment = SlugProcessFragment.Companion.newInstance(path)
                        )
                        R.id.action_home
                    }
                    // The home tab is shown under the profile activity, which receives the
                    // original deeplink.
                    path.matches(Regex("^\\/sprava-zarizeni\\/$")) -> {
                        showMainFragment(R.id.action_home)
                        MainProfileActivity.Companion.launch(this, deeplink)
                        R.id.action_home
                    }
                    else -> {
                        showMainFragment(R.id.action_home)
                        R.id.action_home
                    }
                }
            }
            else -> {
                when (deeplink.path) {
                    "/tv/channel/detail" -> {
                        // A missing date yields Date().withClearTime(), and a value that is not in
                        // yyyy-MM-dd format falls back to the same after its stack trace is
                        // printed.
                        val date = try {
                            deeplink.queryParameters["date"]?.let {
                                SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(it)
                            } ?: Date().withClearTime()
                        } catch (e: ParseException) {
                            e.printStackTrace()
                            Date().withClearTime()
                        }
                        // Underscores in the channel id and name are turned into spaces (ignoring
                        // case) before both are passed to applyIfNotNull, which builds the stack
                        // of home plus channel programs.
                        applyIfNotNull(
                            deeplink.queryParameters["id"]?.replace("_", " ", true),
                            deeplink.queryParameters["name"]?.replace("_", " ", true)
                        ) { channelKey, channelName ->
                            replaceFragment(HomeFragment.newInstance(), popBackStackInclusive = true)
                            replaceFragment(
                                fragment = ChannelProgramsFragment.newInstance(channelKey, channelName, date),
                                addToBackStack = true
                            )
                        }
                        R.id.action_home
                    }
                    "/tv/program/detail" -> {
                        replaceFragment(HomeFragment.newInstance(), popBackStackInclusive = true)
                        deeplink.queryParameters.let {
                            // A missing id becomes "0", a missing name an empty channel string,
                            // and playback starts only when play is exactly "true".
                            replaceFragment(
                                fragment = ProgramDetailFragment2.newInstance(
                                    programId = (it["id"] ?: "0").toLongSafely(),
                                    channel = it["name"] ?: "",
                                    play = it["play"] == "true"
                                ),
                                addToBackStack = true
                            )
                        }
                        R.id.action_home
                    }
                    "/tv/serial/detail" -> {
                        replaceFragment(HomeFragment.newInstance(), popBackStackInclusive = true)
                        SerialDetailFragment.newInstance(
                            programId = (deeplink.queryParameters["id"] ?: "0").toLongSafely()
                        ).also {
                            replaceFragment(it, addToBackStack = true) }
                        R.id.action_home
                    }
                    "/epg" -> {
                        showMainFragment(R.id.action_program)
                        R.id.action_program
                    }
                    "/vod" -> {
                        showMainFragment(R.id.action_video_library)
                        R.id.action_video_library
                    }
                    "/tv/pvr/detail" -> {
                        replaceFragment(HomeFragment.newInstance(), popBackStackInclusive = true)
                        // The id and pvrId default to "0" when absent; the three trailing
                        // arguments are passed as null.
                        PvrProgramDetailFragment.factory.newInstance(
                                (deeplink.queryParameters["id"] ?: "0").toLongSafely(),
                                (deeplink.queryParameters["pvrId"] ?: "0").toIntSafely(), null, null, null
                        ).also {
                            replaceFragment(it, addToBackStack = true)
                        }
                        R.id.action_home
                    }
                    "/vod/movie/detail" -> {
                        replaceFragment(HomeFragment.newInstance(), popBackStackInclusive = true)
                        deeplink.queryParameters.let {
                            replaceFragment(
                                fragment = MovieDetailFragment.newInstance(
                                    programId = (it["id"] ?: "0").toIntSafely(),
                                    play = it["play"] == "true"
                                ),
                                addToBackStack = true
                            )
                        }
                        R.id.action_home
                    }
                    "/record" -> {
                        showMainFragment(R.id.action_recordings)
                        R.id.action_recordings
                    }
                    "/search" -> R.id.action_search.apply { showMainFragment(R.id.action_search) }
                    else -> {
                        showMainFragment(R.id.action_home)
                        R.id.action_home
                    }
                }
            }
        }

        (findCachedView(R.id.bottomNavigationView) as BottomNavigationView).selectedItemId = selectedMenuItem
    }

    /**
     * A null result is stored but reads back as null, so an id missing from the layout is searched
     * again on each call. Callers cast the result to a non-null type, which throws if the view is
     * absent.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()

        var view = viewCache?.get(id)

        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }

        return view
    }

    /**
     * The listener is attached here so that programmatic selections during onCreate do not replace
     * the fragments built there.
     */
    override fun onStart() {
        super.onStart()
        (findCachedView(R.id.bottomNavigationView) as BottomNavigationView).setOnNavigationItemSelectedListener(navigationListener)
    }

    /**
     * Detaching here means a selection made while the activity is stopped changes only the
     * highlighted tab.
     */
    override fun onStop() {
        super.onStop()
        (findCachedView(R.id.bottomNavigationView) as BottomNavigationView).setOnNavigationItemSelectedListener(null)
    }
    /**
     * Returning true lets the tapped tab be shown as selected.
     */
    private val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        showMainFragment(item.itemId)
        true
    }

    /**
     * Calls updateCastMenuItem to catch up on LiveData values that arrived before the menu
     * existed.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_chromecast, menu)
        chromecastMenuItem = menu?.findItem(R.id.action_cast)
        updateCastMenuItem()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The cast action asks the view model to connect; all other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_cast -> {
                mViewModel.connectRemoteDevice()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The item is visible only when remoteButtonVisibilityData holds true; null or false hide it.
     * The connected icon depends on currentSessionIsActiveData, not on the sessionActiveData that
     * toggles the sheet. The title is refreshed even while the item is hidden.
     */
    private fun updateCastMenuItem() {
        chromecastMenuItem?.also {
            it.isVisible = mViewModel.remoteButtonVisibilityData.value == true

            if (it.isVisible) {
                val drawable = if (mViewModel.currentSessionIsActiveData.value == true)
                                    R.drawable.ic_cast_connected_white_24dp
                                else
                                    R.drawable.ic_cast_white_24dp
                it.icon = ContextCompat.getDrawable(this, drawable)
            }

            it.title = L.getString("remote.chromecast.title")
        }
    }

    /**
     * Maps a tab id to a new root fragment and replaces the stack with it. Any other id throws
     * UnsupportedOperationException, so menu items outside these five must not reach this method.
     */
    private fun showMainFragment(itemId: Int) {
        when (itemId) {
            R.id.action_home -> HomeFragment.newInstance()
            R.id.action_search -> SearchFragment.create()
            R.id.action_recordings -> RecordingsFragment.newInstance()
            R.id.action_program -> ProgramFragment.newInstance()
            R.id.action_video_library -> VideoLibraryFragment.newInstance()
            else -> throw UnsupportedOperationException("Not supported id=" + itemId)
        }
        .also {
            replaceFragment(it, popBackStackInclusive = true)
        }
    }

    /**
     * Expanded goes to hidden; any other state, including the initial collapsed one, goes to
     * expanded. The parent is invalidated so that it redraws around the sheet.
     */
    private fun toggleCastSheet() {
        mCastDevicesSheetBehavior.state = when (mCastDevicesSheetBehavior.state) {
            BottomSheetBehavior.STATE_EXPANDED -> BottomSheetBehavior.STATE_HIDDEN
            else -> BottomSheetBehavior.STATE_EXPANDED
        }
        ((findCachedView(R.id.recyclerView_remoteDevices) as RecyclerViewWithEmpty).parent as ViewGroup).invalidate()
    }

    /**
     * Back closes an expanded device sheet first and leaves the fragment stack unchanged.
     */
    override fun onBackPressed() {
        when (mCastDevicesSheetBehavior.state) {
            BottomSheetBehavior.STATE_EXPANDED -> toggleCastSheet()
            else -> super.onBackPressed()
        }
    }

    /**
     * While the activity is started, the attached listener also swaps in the recordings root
     * fragment; while stopped, only the highlight moves.
     */
    fun selectRecordingsTab() {
        (findCachedView(R.id.bottomNavigationView) as BottomNavigationView).selectedItemId = R.id.action_recordings
    }
}
