/*
 * Launches MainActivity under Robolectric, prints the replies to a few channel calls, then prints
 * every notification the shadow NotificationManager holds. It passes unless a call or lookup
 * throws.
 */
package com.echinacities.jobapp01

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The README's start: launches the app and makes a few calls as its Dart code would. Asserts nothing. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun run() {
        val channel = Channel()
        for ((method, arguments) in listOf(
            "version" to null,
            "versionCode" to null,
            "deviceInfo" to null,
            "showNotification" to mapOf("id" to 1, "title" to "New job", "body" to "English teacher, Shanghai", "route" to "/jobs"),
        )) {
            // values is printed as a list, so a call that got no reply shows as [].
            println("$method -> ${channel.call(method, arguments).values}")
        }
        val manager = channel.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The showNotification call above posts on jobapp01_channel, as the handler test asserts,
        // so its title and body appear here.
        for (shown in shadowOf(manager).allNotifications) {
            println("shown on ${shown.channelId}: ${shown.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${shown.extras.getCharSequence(Notification.EXTRA_TEXT)}")
        }
    }
}
