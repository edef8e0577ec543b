/*
 * Shows a migration notice built from a status passed in the launching intent and acts on its two
 * buttons. A postpone action tells the view model and closes the screen. A new-app action opens
 * the store link directly on a legacy build; otherwise it starts a silent login. The silent
 * login's state is observed to swap the buttons for a progress bar, and when it stops running the
 * store is opened and the task is finished. A login listener is registered in onCreate and removed
 * in onDestroy, and a logout sends the user back to MainActivity.
 */
package cz.o2.o2tv.activities.migration

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import com.google.firebase.analytics.FirebaseAnalytics
import cz.pelvalin.mobile.langusta.L
import cz.o2.o2tv.R
import cz.o2.o2tv.activities.MainActivity
import cz.o2.o2tv.core.models.User
import cz.o2.o2tv.core.models.mediator.LegacyAppMigrationStatus
import cz.o2.o2tv.databinding.ActivityLegacyAppMigrationBinding
import activitybinding.viewBinding
import common.AppLinks
import common.AppVersion
import extensions.openLink
import extensions.showToast
import logging.Logger
import viewmodels.LegacyAppMigrationViewModel
import views.setVisible

internal class LegacyAppMigrationActivity : AppCompatActivity() {

	private val analytics: FirebaseAnalytics by lazy {
		FirebaseAnalytics.getInstance(this)
	}

	private val status: LegacyAppMigrationStatus.NotifiableStatus by lazy {
		// Throws if the activity was started without the extra; start() always puts it.
		requireNotNull(intent.getParcelableExtra<LegacyAppMigrationStatus.NotifiableStatus>(EXTRA_STATUS))
	}

	/**
	 * The bottom button is shown only when the status has a second action, both when bound and
	 * after the silent login ends.
	 */
	private val hasButton2Action: Boolean by lazy {
		status.button2Action != null
	}

	private val binding by viewBinding(ActivityLegacyAppMigrationBinding::inflate)

	private val viewModel: LegacyAppMigrationViewModel by viewModels()

	companion object {

		private const val EXTRA_STATUS = "extra_status"

		fun start(
			context: Context, status: LegacyAppMigrationStatus.NotifiableStatus
		) {
			val intent = Intent(context, LegacyAppMigrationActivity::class.java).apply {
				// For this status only, the existing task is cleared, so this screen becomes the
				// only one left in it.
				if (status is LegacyAppMigrationStatus.MigratedDisallowLegacyNotification) {
					flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
				}
				putExtra(EXTRA_STATUS, status)
			}

			context.startActivity(intent)
		}
	}

	/**
	 * On logout, shows the localized message if one exists and restarts MainActivity.
	 */
	private val loginStateListener = object : User.OnLoginStateChangedListener {
		override fun onLoginStateChanged(loggedIn: Boolean) {
			if (!loggedIn) {
				L.getString("logout.message")?.let { message -> this@LegacyAppMigrationActivity.showToast(message) }
				MainActivity.start(this@LegacyAppMigrationActivity, null, true)
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setSupportActionBar(binding.toolbar)
		// Clears the activity title so the toolbar shows no title text.
		title = null

		bindViews()

		if (status.showImmediatelyAfterAppRestart) {
			viewModel.onShownAfterRestart()
		}

		// This registration is paired with the removal in onDestroy.
		User.addOnLoginStateChangedListener(loginStateListener)

		observeSilentLogin()
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.menu_legacy_app_migration, menu)
		menu?.findItem(R.id.action_user_logout)?.title = L.getString("login.credentials.logout.button")
		return super.onCreateOptionsMenu(menu)
	}

	override fun onDestroy() {
		User.removeOnLoginStateChangedListener(loginStateListener)
		super.onDestroy()
	}

	override fun onOptionsItemSelected(item: MenuItem) = if (item.itemId == R.id.action_user_logout) {
		analytics.logEvent("select_migration_logout", null)
		User.logout()
		true
	} else {
		super.onOptionsItemSelected(item)
	}

	private fun bindViews() {
		with(binding) {
			// Needed so that links inside the HTML title and description react to taps.
			title.movementMethod = LinkMovementMethod.getInstance()
			description.movementMethod = LinkMovementMethod.getInstance()

			title.text = HtmlCompat.fromHtml(status.title, 0)
			description.text = HtmlCompat.fromHtml(status.description, 0)

			// A missing message leaves the button without text.
			buttonTop.text = status.msgButton1?.let { HtmlCompat.fromHtml(it, 0) }
			buttonBottom.text = status.msgButton2?.let { HtmlCompat.fromHtml(it, 0) }
			buttonBottom.setVisible(hasButton2Action)

			buttonTop.setOnClickListener {
				handleButtonAction(status.button1Action)
			}
			buttonBottom.setOnClickListener {
				handleButtonAction(status.button2Action)
			}
		}
	}

	private fun handleButtonAction(action: LegacyAppMigrationStatus.NotifiableStatus.ButtonAction?) {
		// A null action does nothing, which covers a bottom button that has no action.
		when (action) {
			LegacyAppMigrationStatus.NotifiableStatus.ButtonAction.POSTPONE -> {
				dismissMigration()
			}

			LegacyAppMigrationStatus.NotifiableStatus.ButtonAction.NEW_APP -> {
				requestNewApp()
			}

			else -> { }
		}
	}

	private fun dismissMigration() {
		analytics.logEvent("select_migration_not_now", null)
		viewModel.postpone()
		finish()
	}

	private fun requestNewApp() {
		// On a legacy build the store opens at once, without the silent login and without the
		// get_new_app event.
		if (AppVersion.isLegacy()) {
			openMigrationStore()
		} else {
			analytics.logEvent("select_migration_get_new_app", null)
			viewModel.startSilentLogin(this)
		}
	}

	private fun observeSilentLogin() = with(viewModel) {
		silentLoginState().observe(this@LegacyAppMigrationActivity) {
			/*
			 *  While the silent login runs, the buttons are made invisible and the progress is shown
			 */

			if (hasButton2Action) {
				binding.buttonBottom.setVisible(!it.isRunning, View.INVISIBLE)
			}

			binding.buttonTop.setVisible(!it.isRunning, View.INVISIBLE)
			binding.progressSilentLogin.setVisible(it.isRunning)

			// The result is only logged; the store is opened whether the silent login succeeded or
			// not.
			if (!it.isRunning) {
				Logger.log("KalturaMigration", "Silent login success? ${it.result}")
				openMigrationStore()
				// Closes this activity and the ones below it in the same task.
				finishAffinity()
			}
		}
	}

	private fun openMigrationStore() {
		analytics.logEvent("open_migration_store", null)
		openLink(this, AppLinks.Migration.storeUrl(), true)
	}

}
