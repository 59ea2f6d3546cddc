package permissions

import android.Manifest
import android.app.Activity
import io.flutter.plugin.common.MethodChannel
import shared.PermissionUtil

object NotificationPermission {
    // Not 111333, so that a pending permission_storage call keeps its own result.
    const val REQUEST_CODE = 111334

    /** requestPermission's Result, answered when the user replies. */
    var result: MethodChannel.Result? = null

    fun request(activity: Activity, permissions: Array<String>) = PermissionUtil.request(activity, permissions, REQUEST_CODE)

    fun check(activity: Activity): Int = PermissionUtil.check(activity, Manifest.permission.POST_NOTIFICATIONS)
}
