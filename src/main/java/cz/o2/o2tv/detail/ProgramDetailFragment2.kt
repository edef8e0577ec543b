/*
 * createViewModel creates the PvrReminderViewModel, initialises it with the programme id from the
 * arguments and stores it in programViewModel. onViewCreated can use programViewModel only after
 * that call. Loaded programme data fills the header. Changes to the recording, the record button's
 * state and the reminders all redraw the buttons. Every redraw goes through the
 * refreshButtonsAndNote override, which ignores the values it is passed and reads them from the
 * loaded programme. The setButtons override then appends a reminder button whenever the view model
 * allows scheduling.
 */
package cz.o2.o2tv.detail

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cz.pelvalin.mobile.langusta.L
import cz.o2.o2tv.R
import cz.o2.o2tv.activities.login.LoginActivity
import cz.o2.o2tv.config.AppPreferences
import cz.o2.o2tv.config.PluralFormatter
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.config.UrlBuilder
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.models.nangu.PvrProgram
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.core.models.view.detail.DetailButton
import cz.o2.o2tv.core.models.view.detail.DetailInfo
import cz.o2.o2tv.extensions2.makeVisible
import cz.o2.o2tv.fragments.ProgramSingleGridFragment
import cz.o2.o2tv.services.NotificationActionReceiver
import cz.o2.o2tv.utils.PlayerLauncher
import cz.o2.o2tv.viewmodel.detail.BaseProgramViewModel
import cz.o2.o2tv.viewmodel.detail.PvrReminderViewModel
import cz.o2.o2tv.views.PlaceholderView
import org.jetbrains.anko.bundleOf
import java.util.concurrent.TimeUnit

/**
 * Detail of one programme of the guide (by EPG id): header, play and record buttons, broadcasts,
 * related and dimension programmes, and a reminder before a future start. With the play argument
 * the programme starts once loaded.
 */
open class ProgramDetailFragment2 : ProgramDetailFragment() {

    /**
     * Set in createViewModel; reading it earlier throws, because it is lateinit.
     */
    private lateinit var programViewModel: PvrReminderViewModel

    /**
     * Null until the programme has loaded.
     */
    private val program: Program?
        get() = programViewModel.programData.value?.data

    override fun createViewModel(): BaseProgramViewModel {
        programViewModel = ViewModelProviders.of(this).get(PvrReminderViewModel::class.java)
        // This is null only when the fragment has no arguments. A bundle without the id gives
        // getLong's default of 0.
        programViewModel.init(arguments?.getLong(ARG_PROGRAM_ID)
                ?: throw IllegalStateException("Required program id is not provided. Use newInstance() method to provide arguments."))
        return programViewModel
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observers follow the view's lifecycle and are registered again for each new view.
        programViewModel.programData.observe(viewLifecycleOwner, object : Resource.ResourceObserver<Program>() {
            override fun onEmpty() = setEmptyState(Section.INSTANCE.initialState)

            override fun onSuccess(data: Program?) {
                // The loading state ends before the null check, so a null result still clears the
                // indicator.
                setState(Section.INSTANCE.initialState)
                data ?: return
                setTitle(data.name)
                // The bar uses the recording's watch position and play time. Without a recording
                // both values are null and the bar hides.
                setProgress(data.pvrProgram?.watchPosition?.toInt(), data.pvrProgram?.playTime)
                // The cover URL is the image base joined with the programme's title picture.
                setCoverImage(UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.imageBaseUri, data.getTitlePicture()))
                setInfoList(mutableListOf<DetailInfo>().apply {
                    // The rating is shown only when it is above zero. For example, 7.8 is passed
                    // to the rating.value string with the IMDb icon.
                    data.ratings?.imdbRating?.takeIf { it > 0 }?.let { add(DetailInfo(L.getString("rating.value", it.toString()), R.drawable.ic_imdb)) }
                    // Milliseconds are truncated to whole minutes, for example 5,400,000 ms gives
                    // 90. The minute count picks the plural form. This entry is always added, even
                    // at 0 minutes.
                    TimeUnit.MILLISECONDS.toMinutes(data.getDuration()).toInt().let { add(DetailInfo(L.getString(PluralFormatter.INSTANCE.durationTitle(it), it))) }
                    // Only a null genre list is skipped.
                    data.genreInfo?.genres?.let { add(DetailInfo(it.joinToString(", ") { genre -> genre.name })) }
                })
                // The values passed here are not used; the override below reads the same ones from
                // the loaded programme.
                refreshButtonsAndNote(data.availableTo, data.start, data.ext?.imdbId, null, data.channelKey, null)
                setDescription(data.longDescription)
                setDirectors(data.castAndCrew?.directors?.map { it.name })
                setCast(data.castAndCrew?.cast?.map { it.name })
                requireView().findViewById<PlaceholderView>(R.id.placeholder_error_view).makeVisible(false)
                if (arguments?.getBoolean(ARG_PLAY) == true) {
                    arguments?.putBoolean(ARG_PLAY, false)
                    // The flag was cleared first, so playback is requested only once.
                    // onPlayClicked still requires a logged-in user.
                    onPlayClicked()
                }
            }

            override fun onError(code: Int, message: String?) {
                setState(Section.INSTANCE.initialState)
                // A failed load shows the error placeholder over the header.
                requireView().findViewById<PlaceholderView>(R.id.placeholder_error_view).makeVisible(true)
            }
        })
        // The recording, the record button's state and the stored reminders all change the buttons.
        val refresh = Observer<Any?> { refreshButtonsAndNote(null, null, null, null, null, null) }
        // Each of these calls goes through the override, which does nothing until the programme
        // has loaded.
        programViewModel.getPvrProgramLiveData().observe(viewLifecycleOwner, refresh)
        programViewModel.recordingButtonEnable.observe(viewLifecycleOwner, refresh)
        programViewModel.notifications.observe(viewLifecycleOwner, refresh)
    }

    /**
     * Base callers pass no values (language change, resume): they are taken from the loaded
     * programme and its recording.
     */
    override fun refreshButtonsAndNote(endTimeValue: Long?, startTimeValue: Long?, imdbUrl: String?, program: PvrProgram?,
                                       channelId: String?, playButton: DetailButton?) {
        // Returns early before the programme has loaded, so early refreshes draw nothing.
        val data = this.program ?: return
        // The recording comes from the PVR data, and the programme's IMDb id fills the imdbUrl
        // parameter.
        super.refreshButtonsAndNote(data.availableTo, data.start, data.ext?.imdbId, programViewModel.getPvrProgramLiveData().value?.data,
                data.channelKey, playButton)
    }

    override fun setButtons(buttons: List<DetailButton>) {
        // Without reminder support the buttons are shown unchanged.
        if (!programViewModel.canScheduleReminder()) return super.setButtons(buttons)
        // The scheduled state is read when the buttons are built. The notifications observer
        // rebuilds them after each change, so the label and the click match the current state.
        val scheduled = programViewModel.isNotificationScheduled()
        // For example, when a reminder is scheduled, the button shows the cancel label and a click
        // cancels it.
        super.setButtons(buttons + DetailButton(L.getString(if (scheduled) "detail.reminder.cancel.button" else "detail.reminder.button"),
                R.drawable.ic_notification_o2tv, action = { onReminderClicked(scheduled) }, tag = "reminder_button_tag"))
    }

    private fun onReminderClicked(scheduled: Boolean) {
        // The application context outlives this fragment. A detached fragment does nothing.
        val context = context?.applicationContext ?: return
        val intent = Intent(context, NotificationActionReceiver::class.java)
        if (scheduled) programViewModel.cancelReminder(context, intent) else programViewModel.scheduleReminder(context, intent, 0)
    }

    override fun onPlayClicked() {
        if (!UserSessionStore.isLoggedIn()) {
            // A guest is sent to login first; LOGIN_FOR_PLAY_RQ marks this request.
            LoginActivity.Companion.launchForResult(this, LOGIN_FOR_PLAY_RQ)
            return
        }
        // Before the programme loads, a click does nothing.
        val program = program ?: return
        activity?.let { PlayerLauncher.INSTANCE.launchProgram(it, program, null, null) }
    }

    /**
     * Null before loading, so the share button does nothing until then.
     */
    override val shareTitle: String?
        get() = program?.let { L.getString("detail.share.program.title", it.name, it.epgId) }

    /**
     * Open so subclasses can change where the related-programmes grid opens.
     */
    open fun openProgramFragment(program: Program, fragmentTitle: String) {
        fragmentable?.replaceFragment(ProgramGridFragment.factory.newRelatedInstance(fragmentTitle, program.epgId), addToBackStack = true)
    }

    override fun onMoreRelatedProgramsClick() {
        val program = program ?: return
        // A missing title string opens nothing.
        openProgramFragment(program, L.getString("detail.program.related.title") ?: return)
    }

    override fun onMoreDimensionProgramsClick() {
        // Nothing opens until the dimension programmes have loaded.
        val programs = programViewModel.dimensionPrograms.value?.data ?: return
        val title = L.getString("detail.program.dimensions.title") ?: return
        fragmentable?.replaceFragment(ProgramSingleGridFragment.newDimensionsInstance(title, programs), addToBackStack = true)
    }

    companion object {
        private const val ARG_PROGRAM_ID = "program_id"
        private const val ARG_PLAY = "play"

        /**
         * createViewModel reads the programme id. The play flag starts playback once, after
         * loading.
         */
        fun newInstance(programId: Long, channel: String?, progress: Int? = null, progressMax: Int? = null,
                        play: Boolean = false): Fragment = ProgramDetailFragment2().apply {
            arguments = bundleOf(ARG_PROGRAM_ID to programId, "program_name" to channel, "progress" to progress,
                    "progressMax" to progressMax, ARG_PLAY to play)
        }
    }
}
