/*
 * Robolectric tests for the programme guide, the live channel grid and the user's channel groups,
 * run against a BackendServer from StandIn.start. Every test first calls start(), which logs in,
 * launches the app, runs the EPG service and waits for a recorded successful update; the server is
 * stopped after each test. Helpers read the fragment in R.id.container and wait for it to have a
 * given type, flatten the view tree, and find the recycler row holding a text. guide() switches
 * the bottom navigation to the programme tab and waits for its view model to hold programmes. The
 * group tests compare the server's stored groups, parsed from JSON, with the steps done in the UI.
 */
package cz.o2.o2tv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonParser
import cz.pelvalin.mobile.langusta.L
import com.google.android.material.bottomnavigation.BottomNavigationView
import cz.o2.o2tv.activities.MainActivity
import cz.o2.o2tv.adapters.EpgGridAdapter
import cz.o2.o2tv.app.viewmodel.ProgramController.ShortcutAction
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.services.UpdateEpgService
import cz.o2.o2tv.detail.ProgramDetailFragment2
import cz.o2.o2tv.extensions.DateUtilsKt
import cz.o2.o2tv.fragments.ChannelGridFragment
import cz.o2.o2tv.fragments.ChannelGroupEditFragment
import cz.o2.o2tv.fragments.ChannelGroupListFragment
import cz.o2.o2tv.fragments.ChannelProgramsFragment
import cz.o2.o2tv.fragments.ProgramFragment
import cz.o2.o2tv.stub.BackendServer
import cz.o2.o2tv.viewmodel.ChannelGuideViewModel
import cz.o2.o2tv.viewmodel.ChannelGroupViewModel
import cz.o2.o2tv.viewmodel.detail.ChannelListViewModel
import cz.o2.o2tv.views.ScrollGridView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Date

/** The programme guide from the app's start, logged in, after the EPG sync the main screen starts. */
@RunWith(RobolectricTestRunner::class)
class ProgramGuideTest {
    /**
     * Both fields are set only in start(), so each test must call it before anything else.
     */
    private lateinit var server: BackendServer
    private lateinit var main: MainActivity

    private fun start() {
        server = StandIn.start()
        StandIn.login()
        main = Screens.startApp()
        // UpdatePrefs is initialised before the service runs and before lastSuccessfulUpdate is
        // polled below.
        UpdateEpgService.UpdatePrefs.init(main)
        StandIn.epgService()
        // The setup fails unless lastSuccessfulUpdate becomes positive within the wait.
        check(Screens.waitFor { UpdateEpgService.UpdatePrefs.lastSuccessfulUpdate > 0 })
    }

    @After
    fun stop() = server.stop()

    /**
     * Read again on every access, so it follows fragment transactions as they replace the
     * container's content.
     */
    private val shown get() = main.supportFragmentManager.findFragmentById(R.id.container)

    /**
     * T is reified so the is-check runs against the real type. If the wait times out, the failure
     * message is Screens.describe(main), which helps diagnose the screen.
     */
    private inline fun <reified T> await(): T {
        check(Screens.waitFor { shown is T }) { Screens.describe(main) }
        return shown as T
    }

    /**
     * Lists the view and all its descendants depth-first, with each parent before its children. A
     * view that is not a ViewGroup gives a list of one element.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Takes the first shown TextView whose text equals the given text exactly, then climbs its
     * parents until the next one up is a RecyclerView, and returns that list item's root view. It
     * throws NoSuchElementException if no such text is shown.
     */
    private fun row(v: View, text: String): View =
        views(v).first { it is TextView && it.text.toString() == text && it.isShown }.let { var r = it; while ((r.parent as View) !is RecyclerView) r = r.parent as View; r }

    private fun guide(): Pair<ProgramFragment, ChannelGuideViewModel> {
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.action_program
        val guide = await<ProgramFragment>()
        val model = ViewModelProvider(guide)[ChannelGuideViewModel::class.java]
        // A null value or null data counts as empty, so the wait goes on until at least one
        // channel entry has arrived.
        check(Screens.waitFor { !model.channelPrograms.value?.data.isNullOrEmpty() })
        return guide to model
    }

    /**
     * Fetches the server's stored groups for user jan as JSON and returns the
     * listUserChannelNumbers object, whose keys are group names. For example, it may have Oblíbené
     * alone, or a user::Sport entry whose own keys are channel keys such as sport and k1.
     */
    private fun groups() = JsonParser.parseString(server.channelGroups("jan")).asJsonObject.getAsJsonObject("listUserChannelNumbers")

    /** The guide's days run from 05:00 to 10:00 the next morning; today is the latest one holding now. */
    private fun day(offset: Int) = DateUtilsKt.withIncremented(DateUtilsKt.withClearTime(Date(System.currentTimeMillis() - 5 * 3600_000)), Calendar.DATE, offset)

    @Test
    fun guideShowsTheDayMovesByDaysAndJumpsToNowAndEvening() {
        start()
        val (guide, model) = guide()
        val v = guide.requireView()
        val grid = v.findViewById<ScrollGridView>(R.id.grid)
        // day(0) subtracts 5 h before clearing the time. At 02:00 this gives 21:00 the evening
        // before, so today is the previous calendar date; at 06:00 it gives 01:00, so today is the
        // current date. inDay(offset) holds when the model's date is that day and every loaded
        // programme overlaps the span from that midnight to 34 h later, which is 10:00 the next
        // morning.
        fun inDay(offset: Int) = Screens.waitFor { model.currentDate == day(offset) && model.channelPrograms.value?.data?.flatMap { it.programs.orEmpty() }
            ?.let { p -> p.isNotEmpty() && p.all { it.end > day(offset).time && it.start < day(offset).time + 34 * 3600_000 } } == true }
        assertTrue(inDay(0))
        v.findViewById<View>(R.id.fab_following_day).performClick()
        assertTrue(inDay(1))
        v.findViewById<View>(R.id.fab_previous_day).performClick()
        assertTrue(inDay(0))
        // The second step back lands on yesterday, so the shortcut below starts from a day other
        // than today.
        v.findViewById<View>(R.id.fab_previous_day).performClick()
        assertTrue(inDay(-1))
        // "Now" from another day returns to today with the current time and the first programme not yet ended in view
        // (the guide opens there too, but the first reloads of a day take a position at its start to the morning);
        // then "evening" scrolls to tonight's, the calendar day's, which after midnight is the day after the guide's today.
        val px = { t: Long -> (grid.gridAdapter as EpgGridAdapter).timeToPixels(grid.rastrWidth, t) }
        // On a day other than today, the shortcut offers SHOW_CURRENT. After it is used, the
        // shortcut must turn into SHOW_EVENING.
        assertEquals(ShortcutAction.SHOW_CURRENT, model.shortcutAction.value)
        v.findViewById<View>(R.id.button_shortcutAction).performClick()
        // Now is read again on every attempt. The earliest-starting programme that has not yet
        // ended is looked up across all channels, and its name must be among the texts on screen.
        assertTrue(Screens.waitFor { val now = System.currentTimeMillis()
            model.currentDate == day(0) && px(now) in grid.scrollX..grid.scrollX + grid.width &&
                Screens.texts(v).contains(model.channelPrograms.value!!.data!!.flatMap { it.programs!! }.filter { it.end > now }.minBy { it.start }.name) })
        assertTrue(Screens.waitFor { model.shortcutAction.value == ShortcutAction.SHOW_EVENING })
        v.findViewById<View>(R.id.button_shortcutAction).performClick()
        // A bitmap the size of the grid. The wait below draws the grid into it before each check
        // of the model's date and scrollX.
        val canvas = Canvas(Bitmap.createBitmap(grid.width, grid.height, Bitmap.Config.ARGB_8888))
        val tonight = DateUtilsKt.withClearTime(Date())
        assertTrue(Screens.waitFor { grid.draw(canvas); model.currentDate == tonight && px(DateUtilsKt.withEveningTime(tonight).time) in grid.scrollX..grid.scrollX + grid.width })
    }

    @Test
    fun channelOpensItsProgrammesForTheDayAndAProgrammeItsDetail() {
        start()
        val (guide, _) = guide()
        // The first channel logo that carries its Channel in the item_data tag; logos without that
        // tag are skipped.
        val logo = views(guide.requireView()).first { it.id == R.id.channelLogo && it.getTag(R.id.item_data) != null }
        val channel = logo.getTag(R.id.item_data) as Channel
        logo.performClick()
        val programmes = await<ChannelProgramsFragment>()
        // The channel's name only has to appear somewhere in the screen's description.
        assertTrue(Screens.describe(main).contains(channel.name!!))
        val list = programmes.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // A null adapter counts as 0 items, and more than 5 rows must be loaded.
        assertTrue(Screens.waitFor { (list.adapter?.itemCount ?: 0) > 5 })
        // Clicks the first attached row, which must open the programme detail.
        list.getChildAt(0).performClick()
        await<ProgramDetailFragment2>()
    }

    @Test
    fun channelGridListsTheChannelsWithTheirLiveProgramme() {
        start()
        lateinit var more: View
        // Looks for a TextView reading exactly Živě, takes the android.R.id.button1 view from that
        // text's parent, and waits until it is shown. The let returns Unit, so the != null part
        // only checks that the text was found.
        check(Screens.waitFor { views(main.window.decorView).firstOrNull { it is TextView && it.text == "Živě" }
            ?.let { more = (it.parent as View).findViewById(android.R.id.button1) } != null && more.isShown })
        more.performClick()
        val grid = await<ChannelGridFragment>()
        val data = ViewModelProvider(grid)[ChannelListViewModel::class.java].channelListData
        val now = System.currentTimeMillis()
        // The server must supply exactly 6 channels.
        assertTrue(Screens.waitFor { data.value?.data?.size == 6 })
        // Each channel's live programme must have started at or before now and end after now.
        assertTrue(data.value!!.data!!.all { it.live!!.start <= now && it.live!!.end > now })
        // The live programme of the first channel must be shown by name in the grid.
        assertTrue(Screens.waitFor { Screens.texts(grid.requireView()).contains(data.value!!.data!![0].live!!.name) })
    }

    @Test
    @Config(qualifiers = "h1400dp")
    fun channelGroupIsCreatedSavedShownRenamedAndRemoved() {
        start()
        guide()
        // Sends the menu item through the activity's options-item handling, which opens the group
        // list.
        shadowOf(main).clickMenuItem(R.id.action_update_channel_groups)
        val list = await<ChannelGroupListFragment>()
        list.requireView().findViewById<View>(R.id.floatingActionButton).performClick()
        var edit = await<ChannelGroupEditFragment>()
        val name = edit.requireView().findViewById<TextView>(R.id.channelGroupName)
        // An empty name is refused before anything reaches the server.
        check(Screens.waitFor { views(edit.requireView()).any { it is CheckBox } })
        shadowOf(main).clickMenuItem(R.id.action_edit_channel_groups)
        assertTrue(Screens.waitFor { ShadowToast.getTextOfLatestToast() == L.getString("program.user.channel.groups.error.empty.name") })
        // After the refused save, the server still holds only Oblíbené.
        assertEquals(setOf("Oblíbené"), groups().keySet())
        name.text = "Sport"
        val selected = ViewModelProvider(edit)[ChannelGroupViewModel::class.java].channelGroups
        // Channels are ticked one at a time, and each tick must raise the selection to i + 1
        // before the next: 1 after Sport 24, then 2 after Kanál 1.
        listOf("Sport 24", "Kanál 1").forEachIndexed { i, channel ->
            row(edit.requireView(), channel).findViewById<CheckBox>(R.id.checkBox).performClick()
            check(Screens.waitFor { selected.value?.selectedChannels?.size == i + 1 })
        }
        shadowOf(main).clickMenuItem(R.id.action_edit_channel_groups)
        await<ChannelGroupListFragment>()
        // The group is stored under the key user::Sport, holding the two channel keys sport and
        // k1.
        assertEquals(setOf("sport", "k1"), groups().getAsJsonObject("user::Sport").keySet())
        assertTrue(Screens.waitFor { Screens.texts(main.window.decorView).contains("Sport") })
        // Back returns to the programme tab, whose group spinner must now offer Sport.
        main.onBackPressed()
        val spinner = await<ProgramFragment>().requireView().findViewById<android.widget.Spinner>(R.id.spinner_groups)
        assertTrue(Screens.waitFor { (0 until spinner.count).any { spinner.getItemAtPosition(it) == "Sport" } })
        shadowOf(main).clickMenuItem(R.id.action_update_channel_groups)
        await<ChannelGroupListFragment>()
        check(Screens.waitFor { Screens.texts(main.window.decorView).contains("Sport") })
        // Renamed
        row(main.window.decorView, "Sport").performClick()
        edit = await<ChannelGroupEditFragment>()
        // The condition never holds, so the call just lets its timeout of 1000 pass before the
        // name is overwritten.
        Screens.waitFor(1000) { false }
        edit.requireView().findViewById<TextView>(R.id.channelGroupName).text = "Sporty"
        shadowOf(main).clickMenuItem(R.id.action_edit_channel_groups)
        await<ChannelGroupListFragment>()
        // Renaming replaces the key: user::Sport is gone, and user::Sporty stands beside Oblíbené.
        assertEquals(setOf("Oblíbené", "user::Sporty"), groups().keySet())
        // Removed through the row's dialog
        check(Screens.waitFor { Screens.texts(main.window.decorView).contains("Sporty") })
        // A long click on the row opens a MaterialDialog; its positive button removes the group
        // from the server.
        row(main.window.decorView, "Sporty").performLongClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        assertTrue(Screens.waitFor { groups().keySet() == setOf("Oblíbené") })
    }

    @Test
    @Config(qualifiers = "h1400dp")
    fun renamingAGroupToAnotherGroupsNameKeepsTheOtherGroup() {
        start()
        guide()
        shadowOf(main).clickMenuItem(R.id.action_update_channel_groups)
        // Opens the edit screen through open, then waits for checkboxes and for the selection to
        // match. A new group has 0 ticked channels; an existing group (channel null) has its one
        // channel. It then sets the name, ticks channel if one is given, and saves. Either way,
        // exactly one channel is selected before saving, and it returns once the list shows the
        // name.
        fun edit(open: () -> Boolean, name: String, channel: String?) {
            open()
            val edit = await<ChannelGroupEditFragment>()
            val selected = ViewModelProvider(edit)[ChannelGroupViewModel::class.java].channelGroups
            check(Screens.waitFor { views(edit.requireView()).any { it is CheckBox } && selected.value?.selectedChannels?.size == if (channel == null) 1 else 0 })
            edit.requireView().findViewById<TextView>(R.id.channelGroupName).text = name
            channel?.let { row(edit.requireView(), it).findViewById<CheckBox>(R.id.checkBox).performClick() }
            check(Screens.waitFor { selected.value?.selectedChannels?.size == 1 })
            shadowOf(main).clickMenuItem(R.id.action_edit_channel_groups)
            await<ChannelGroupListFragment>()
            check(Screens.waitFor { Screens.texts(main.window.decorView).contains(name) })
        }
        // Returns performClick's Boolean so it fits edit's open parameter.
        val add = { await<ChannelGroupListFragment>().requireView().findViewById<View>(R.id.floatingActionButton).performClick() }
        edit(add, "Sport", "Sport 24")
        edit(add, "Filmy", "Film Plus")
        // Renamed to the other group's name: saved under a free one, the other group keeps its channels.
        edit({ row(main.window.decorView, "Filmy").performClick() }, "Sport", null)
        // Saving Filmy under the taken name Sport stores it as user::Sport1, so user::Filmy no
        // longer exists.
        assertEquals(setOf("Oblíbené", "user::Sport", "user::Sport1"), groups().keySet())
        assertEquals(setOf("sport"), groups().getAsJsonObject("user::Sport").keySet())
        assertEquals(setOf("film"), groups().getAsJsonObject("user::Sport1").keySet())
        // Sport1 is removed first, then Sport, each through its row's long-click dialog, waiting
        // until the server no longer has that key.
        for (group in listOf("Sport1", "Sport")) {
            check(Screens.waitFor { Screens.texts(main.window.decorView).contains(group) })
            row(main.window.decorView, group).performLongClick()
            (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
            check(Screens.waitFor { !groups().has("user::$group") })
        }
        assertEquals(setOf("Oblíbené"), groups().keySet())
    }
}
