/*
 * Wraps AndroidX: check returns PERMISSION_GRANTED or PERMISSION_DENIED, and request shows the
 * dialog, whose reply comes back under requestCode.
 */
package shared

import android.app.Activity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtil {
    fun check(activity: Activity, permission: String): Int = ContextCompat.checkSelfPermission(activity, permission)

    fun request(activity: Activity, permissions: Array<String>, requestCode: Int) =
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
}
