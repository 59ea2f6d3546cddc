package permissions

import android.Manifest
import android.app.Activity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object NotificationPermission {
    // Not 111333: only permission_storage's request is answered when the user replies.
    private const val REQUEST_CODE = 111334

    fun request(activity: Activity, permissions: Array<String>) =
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE)

    fun check(activity: Activity): Int = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
}
