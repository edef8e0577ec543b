package cz.o2.o2tv.core.models.mediator

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import r3.c_2

/**
 * Migration status from the legacy app to the new app
 */
sealed class LegacyAppMigrationStatus(open val value: Int) {

    /**
     * User is not migrated to the new app
     */
    data class NotMigrated(override val value: Int) : LegacyAppMigrationStatus(value)

    /**
     * Base class for statuses which should show user a migration notification.
     *
     * @param button1Action Action to take when user clicks on the first button in the notification
     * @param button2Action Action to take when user clicks on the second button in the notification
     * @param showImmediatelyAfterAppRestart true if this status notification has to be shown immediately after the app is restarted
     * @param canOnlyShowOnce true if this notification should be shown only once
     */
    sealed class NotifiableStatus protected constructor(
        override val value: Int,
        open val title: String?,
        open val description: String?,
        open val msgButton1: String?,
        open val msgButton2: String?,
        open val showImmediatelyAfterAppRestart: Boolean,
        open val canOnlyShowOnce: Boolean,
        open val button1Action: ButtonAction?,
        open val button2Action: ButtonAction?
    ) : LegacyAppMigrationStatus(value), Parcelable {

        /**
         * Each notifiable subclass fixes its actions in its superclass call, so the values cannot
         * be chosen when a status is built. A null button2Action, as in three of the four
         * subclasses, means the second button has no action.
         */
        enum class ButtonAction {
            /**
             * This is the only action of XTVGreenFieldNotification and InAdvanceNotification, and
             * the second button of MigratedAllowLegacyNotification.
             * MigratedDisallowLegacyNotification never offers it, so that status gives no way to
             * put the switch off.
             */
            POSTPONE,
            /**
             * This is the first-button action of both migrated statuses. Neither pre-migration
             * status, XTVGreenFieldNotification or InAdvanceNotification, offers it.
             */
            NEW_APP
        }
    }

    /**
     * User has migrated to the new app and won't be able to access the legacy app anymore
     */
    @Parcelize
    class MigratedDisallowLegacyNotification(
        override val value: Int,
        override val title: String,
        override val description: String,
        override val msgButton1: String?,
        override val msgButton2: String?
    ) : NotifiableStatus(
        value, title, description, msgButton1, msgButton2,
        showImmediatelyAfterAppRestart = true,
        canOnlyShowOnce = false,
        button1Action = ButtonAction.NEW_APP,
        button2Action = null
    )

    /**
     * User has migrated to the new app but can still access the legacy app
     */
    @Parcelize
    class MigratedAllowLegacyNotification(
        override val value: Int,
        override val title: String,
        override val description: String,
        override val msgButton1: String?,
        override val msgButton2: String?
    ) : NotifiableStatus(
        value, title, description, msgButton1, msgButton2,
        showImmediatelyAfterAppRestart = false,
        canOnlyShowOnce = false,
        button1Action = ButtonAction.NEW_APP,
        button2Action = ButtonAction.POSTPONE
    )

    /**
     * User is in the xtv green field period
     */
    @Parcelize
    class XTVGreenFieldNotification(
        override val value: Int,
        override val title: String,
        override val description: String,
        override val msgButton1: String?,
        override val msgButton2: String?
    ) : NotifiableStatus(
        value, title, description, msgButton1, msgButton2,
        showImmediatelyAfterAppRestart = true,
        canOnlyShowOnce = true,
        button1Action = ButtonAction.POSTPONE,
        button2Action = null
    )

    /**
     * User is going to migrate soon to the new app
     */
    @Parcelize
    class InAdvanceNotification(
        override val value: Int,
        override val title: String,
        override val description: String,
        override val msgButton1: String?,
        override val msgButton2: String?
    ) : NotifiableStatus(
        value, title, description, msgButton1, msgButton2,
        showImmediatelyAfterAppRestart = true,
        canOnlyShowOnce = c_2.a_5.a(),
        button1Action = ButtonAction.POSTPONE,
        button2Action = null
    )
}
