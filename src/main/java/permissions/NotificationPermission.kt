package permissions

import android.Manifest
import android.app.Activity
import shared.PermissionUtil

object NotificationPermission {
    // Not 111333: only permission_storage's request is answered when the user replies.
    private const val REQUEST_CODE = 111334

    fun request(activity: Activity, permissions: Array<String>) = PermissionUtil.request(activity, permissions, REQUEST_CODE)

    fun check(activity: Activity): Int = PermissionUtil.check(activity, Manifest.permission.POST_NOTIFICATIONS)
}
