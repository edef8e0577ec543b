/*
 * Function object that builds a short toast for DeviceManagementActivity, shows it at once and
 * returns it.
 */
package cz.o2.o2tv.activities.profile

import android.widget.Toast

internal object ToastMaker : (DeviceManagementActivity, String) -> Toast {
    override fun invoke(context: DeviceManagementActivity, message: String) : Toast {
       return Toast.makeText(context, message, Toast.LENGTH_SHORT).also {
            it.show()
        }
    }
}
