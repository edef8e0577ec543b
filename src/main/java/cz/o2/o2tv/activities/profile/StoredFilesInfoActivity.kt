/*
 * Declares an activity extending BaseActivity, whose companion start launches it from another
 * Activity with an explicit intent carrying no extras.
 */
package cz.o2.o2tv.activities.profile

import android.app.Activity
import android.content.Intent

import cz.o2.o2tv.activities.base.BaseActivity

class StoredFilesInfoActivity : BaseActivity() {

    companion object {

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, StoredFilesInfoActivity::class.java))
        }
    }
}
