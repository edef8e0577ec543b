/*
 * Collects free-text feedback and hands it to CustomerFeedbackViewModel.submitFeedback. It then
 * reacts to submitStatus: an empty form shows an error dialog, and a successful submit shows a
 * confirmation dialog. Both dialogs are built once in onCreate and dismissed in onDestroy. The
 * submit button's listener is attached in onStart and removed in onStop, so the button only
 * triggers submits while the fragment is started. Closing the confirmation dialog presses back for
 * the user, which leaves the screen.
 */
package cz.o2.o2tv.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import com.afollestad.materialdialogs.MaterialDialog
import cz.pelvalin.mobile.langusta.L
import cz.o2.o2tv.R
import cz.o2.o2tv.dialogs.MaterialDialogFactory
import cz.o2.o2tv.fragments2.BaseToolbarFragment
import cz.o2.o2tv.viewmodel.CustomerFeedbackViewModel as FeedbackViewModel
import cz.o2.o2tv.extensions2.hideSoftwareKeyboard

/**
 * User can fill and submit feedback here.
 */
class FeedbackFragment : BaseToolbarFragment() {
    /**
     * Created in onCreate, so it must not be used before that point. It outlives view recreation.
     */
    private lateinit var viewModel: FeedbackViewModel

    private lateinit var errorDialog: MaterialDialog
    private lateinit var confirmationDialog: MaterialDialog

    override val title: String?
        get() = L.getString("apprating.feedback.title")

    /**
     * The text is read when the click happens, so the latest input is sent even if it is empty.
     * Deciding what counts as empty is left to the view model.
     */
    private val submitClickListener = View.OnClickListener {
        requireView().findViewById<TextInputEditText>(R.id.editText_feedback)
            .text
            .toString()
            .let { viewModel.submitFeedback(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(FeedbackViewModel::class.java)

        createDialogs()
    }

    /**
     * Create error and successful submit dialog for feedback.
     */
    private fun createDialogs() {
        /* Create sent (successful) dialog */
        MaterialDialogFactory.instance
            .createBaseDialog(context!!)
            .apply {
                title(L.getString("apprating.feedback.sent.alert.message").orEmpty())
                // The dialog is not cancelable, so the user must press the button. The dismiss
                // listener then presses back and leaves the screen.
                cancelable(false)
                positiveText(L.getString("apprating.feedback.sent.alert.button").orEmpty())
                dismissListener(DialogInterface.OnDismissListener {
                    activity?.onBackPressed()
                })
            }.let {
                confirmationDialog = it.build()
            }

        /* Create error dialog */
        MaterialDialogFactory.instance
            .createBaseDialog(context!!)
            .apply {
                title(L.getString("apprating.feedback.empty.alert.title").orEmpty())
                cancelable(false)
                positiveText(L.getString("dialog.ok").orEmpty())
            }.let {
                errorDialog = it.build()
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_customer_feedback, container, false)

    private fun setupToolbar(view: View) {
        (view.findViewById<View>(R.id.toolbar) as? Toolbar)?.let { toolbar ->
            (activity as? AppCompatActivity)?.apply {
                setSupportActionBar(toolbar)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view)

        observeState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Dialogs still showing are dismissed here because they were built with this fragment's
     * context. The keyboard is hidden through a hard cast, which needs the host to be an
     * AppCompatActivity.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (confirmationDialog.isShowing) confirmationDialog.dismiss()
        if (errorDialog.isShowing) errorDialog.dismiss()

        // hide keyboard on destroy
        (activity as AppCompatActivity).hideSoftwareKeyboard()
    }

    private fun observeState() {
        // The observer is tied to viewLifecycleOwner, so it stops with the view and is added again
        // in onViewCreated. Any status other than the two handled below is ignored.
        viewModel.submitStatus.observe(viewLifecycleOwner, Observer {
            when (it) {
                FeedbackViewModel.SubmitStatus.EMPTY_FORM -> errorDialog.show()
                FeedbackViewModel.SubmitStatus.SUBMIT_SUCCESSFULL -> confirmationDialog.show()
                else -> Unit
            }
        })
    }

    override fun onStart() {
        super.onStart()

        // setup ui
        requireView().findViewById<TextInputLayout>(R.id.inputLayout_feedback).hint = L.getString("apprating.feedback.title")
        requireView().findViewById<Button>(R.id.button_submit).apply {
            text = L.getString("apprating.feedback.button.ok")
            setOnClickListener(submitClickListener)
        }
    }

    override fun onStop() {
        super.onStop()

        // not interested in click anymore
        requireView().findViewById<Button>(R.id.button_submit).setOnClickListener(null)
    }

    companion object {

        fun newInstance(): Fragment {
            return FeedbackFragment()
        }
    }
}
