/*
 * Handles the customer feedback form and reports the outcome through submitStatus. Empty text only
 * reports EMPTY_FORM. Any other text is stored in UserSessionStore with the rating delay reset
 * flag and logged as two Firebase Analytics events. The same flag is also set as a user property.
 * It then reports SUBMIT_SUCCESSFULL and enqueues FirebaseUserDataUpdateService.
 */
package cz.o2.o2tv.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.analytics.FirebaseAnalytics
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.services.FirebaseUserDataUpdateService

class CustomerFeedbackViewModel(application: Application) : AndroidViewModel(application) {

    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(application)

    val submitStatus: LiveData<SubmitStatus>
        get() = submitStatusData
    private val submitStatusData: MutableLiveData<SubmitStatus> = MutableLiveData()

    fun submitFeedback(feedback: String) {
        // Only a zero-length string is rejected; text made only of whitespace is accepted.
        if (feedback.isEmpty()) {
            submitStatusData.value = SubmitStatus.EMPTY_FORM
        } else {
            UserSessionStore.feedback = feedback
            // The flag is stored and sent to analytics as the string "false", not as a boolean.
            UserSessionStore.appRatingDelayReset = "false"
            analytics.logEvent("feedback", null)
            analytics.setUserProperty("apprating_delay_reset", "false")
            analytics.logEvent("apprating_dislike_message_send", null)
            submitStatusData.value = SubmitStatus.SUBMIT_SUCCESSFULL
            // Enqueued after the feedback and flag are stored in the session store and the status
            // is set.
            FirebaseUserDataUpdateService.enqueue(getApplication<Application>())
        }
    }

    enum class SubmitStatus {
        EMPTY_FORM, SUBMIT_SUCCESSFULL
    }
}
