/*
 * Checks how the handler on the plugin's channel answers each method: app and device facts,
 * posting and cancelling notifications, and the storage and notification permission flows. JUnit
 * makes a new instance per test, so each test gets its own Channel, MainActivity and engine.
 * Posted notifications are read back by id from the shadow NotificationManager, and the intents
 * they open come from the shadow PendingIntent. User replies are simulated by calling the
 * activity's onRequestPermissionsResult, which the engine passes on to GoogleAuthPlugin.
 */
package com.echinacities.jobapp01

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationChannelHandlerTest {
    private val channel = Channel()
    private val activity = channel.activity
    private val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun posted(id: Int): Notification = shadowOf(manager).getNotification(id)

    /**
     * savedIntent is the Intent the PendingIntent was built from, so its component and extras can
     * be read.
     */
    private fun opened(notification: Notification): Intent = shadowOf(notification.contentIntent).savedIntent

    @Test
    fun startRegistersTheHandlerOnTheChannel() {
        // Any reply proves the handler was set on GoogleAuthPlugin.CHANNEL while MainActivity
        // configured its engine; with no handler, send delivers nothing and value throws.
        assertEquals("2025-09-04 16:56:52", channel.call("buildTime").value)
    }

    @Test
    fun versionAndVersionCodeComeFromTheManifest() {
        // versionCode comes back as a string, not a number.
        assertEquals("1.0.0", channel.call("version").value)
        assertEquals("1", channel.call("versionCode").value)
    }

    @Test
    fun deviceAndLocale() {
        // Robolectric's default locale is en_US.
        assertEquals("en_US", channel.call("localLanguage").value)
        // The map pairs osVersion with the release, osName with the brand and osId with the model.
        assertEquals(
            mapOf("osVersion" to Build.VERSION.RELEASE, "osName" to Build.BRAND, "osId" to Build.MODEL),
            channel.call("deviceInfo").value
        )
        assertEquals("", channel.call("deviceToken").value)
    }

    @Test
    fun showNotificationPostsOnTheAppChannelAndOpensMainActivityWithTheRoute() {
        channel.call("showNotification", mapOf("id" to 7, "title" to "New job", "body" to "Teacher", "route" to "/jobs"))
        // This call has no id, route or body; the check on posted(0) shows that a missing id
        // becomes 0.
        channel.call("showNotification", mapOf("title" to "No id"))

        val notification = posted(7)
        assertEquals("jobapp01_channel", notification.channelId)
        // The channel exists after showNotification alone; no test calls initAndroid itself.
        assertNotNull(manager.getNotificationChannel("jobapp01_channel"))
        assertEquals("New job", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Teacher", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The content intent targets MainActivity and carries the route as a string extra named
        // route.
        assertEquals(MainActivity::class.java.name, opened(notification).component!!.className)
        assertEquals("/jobs", opened(notification).getStringExtra("route"))
        assertEquals("No id", posted(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun showNotificationWithIconFindsTheNamedDrawableOrFallsBack() {
        // Without iconName the launcher drawable is used; an unknown name falls back to the
        // platform's info icon.
        channel.call("showNotificationWithIcon", mapOf("id" to 1))
        channel.call("showNotificationWithIcon", mapOf("id" to 2, "iconName" to "no_such_icon"))

        val launcher = activity.resources.getIdentifier("ic_launcher", "drawable", activity.packageName)
        // getIdentifier returns 0 when no drawable matches, and 0 could equal a missing icon id,
        // so this guards the next check.
        assertNotEquals(0, launcher)
        assertEquals(launcher, posted(1).smallIcon.resId)
        assertEquals(android.R.drawable.ic_dialog_info, posted(2).smallIcon.resId)
    }

    @Test
    fun showNotificationWithActionsAddsAButtonForEachAction() {
        // The first action has only a route, the second only a title, and the notification's own
        // route is /job/9.
        val actions = listOf(mapOf("route" to "/apply"), mapOf("title" to "Save"))
        channel.call("showNotificationWithActions", mapOf("id" to 3, "route" to "/job/9", "actions" to actions))

        val buttons = posted(3).actions
        // An action without a title is labelled Action plus its index, for example Action 0.
        assertEquals(listOf("Action 0", "Save"), buttons.map { it.title.toString() })
        val intents = buttons.map { shadowOf(it.actionIntent).savedIntent }
        // The second action has no route, so it takes the notification's /job/9; action_id carries
        // each action's index.
        assertEquals(listOf("/apply", "/job/9"), intents.map { it.getStringExtra("route") })
        assertEquals(listOf(0, 1), intents.map { it.getIntExtra("action_id", -1) })
        assertEquals("Save", intents[1].getStringExtra("action_title"))

        // A later notification's buttons leave this one's routes as they were.
        channel.call("showNotificationWithActions", mapOf("id" to 4, "actions" to listOf(mapOf("route" to "/other"))))
        // Android shares equal PendingIntents, so this catches a later notification's button
        // rewriting the first one's route.
        assertEquals("/apply", shadowOf(posted(3).actions[0].actionIntent).savedIntent.getStringExtra("route"))
    }

    @Test
    fun cancelNotificationAndCancelAll() {
        for (id in 1..3) channel.call("showNotification", mapOf("id" to id))

        channel.call("cancelNotification", mapOf("id" to 2))
        // Of three posted notifications, cancelling id 2 leaves 2; cancelAllNotifications then
        // removes the rest.
        assertEquals(2, shadowOf(manager).size())
        channel.call("cancelAllNotifications")
        assertEquals(0, shadowOf(manager).size())
    }

    @Test
    fun permissionStorageAnswersAtOnceWhenGranted() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)

        // value is read right after the call, so with READ_MEDIA_IMAGES already granted the answer
        // comes without any reply.
        assertEquals(true, channel.call("permission_storage").value)
    }

    @Test
    fun permissionStorageAnswersWithTheUsersReply() {
        val answer = channel.call("permission_storage")

        val request = shadowOf(activity).lastRequestedPermission
        // The storage request uses code 111333, which GoogleAuthPlugin matches when the reply
        // arrives.
        assertEquals(111333, request.requestCode)
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions.toList())
        // No answer yet: the Result waits in ResultHolder until the user replies.
        assertTrue(answer.values.isEmpty())
        // A call made while the user decides keeps its own answer.
        val other = channel.call("checkPermission")
        activity.onRequestPermissionsResult(111333, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(false, answer.value)
        // checkPermission was answered on its own call; value's single() would fail if the storage
        // reply had answered it too.
        assertEquals(false, other.value)
    }

    @Test
    fun permissionStorageAskedTwiceAnswersEachCallOnce() {
        channel.call("permission_storage")
        val second = channel.call("permission_storage")
        val request = shadowOf(activity).lastRequestedPermission

        // Android cancels a request made while another is open, then the user replies to the first.
        activity.onRequestPermissionsResult(111333, arrayOf(), intArrayOf())
        activity.onRequestPermissionsResult(111333, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The empty cancellation answers the held Result, which is the second call's, with false,
        // because empty grantResults count as not granted. It also clears that Result, so the
        // later grant finds nothing to answer.
        assertEquals(false, second.value)
    }

    @Test
    fun requestPermissionAsksForNotificationsAndAnswersWithTheUsersReply() {
        val answer = channel.call("requestPermission")

        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        assertTrue(answer.values.isEmpty())
        // The request code is taken from the recorded request, so it is whatever
        // NotificationPermission.REQUEST_CODE holds.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(true, answer.value)
    }

    @Test
    fun checkPermissionAnswersTheNotificationGrant() {
        // Robolectric grants no runtime permission by default, so the first check is false.
        assertEquals(false, channel.call("checkPermission").value)
        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(true, channel.call("checkPermission").value)
    }

    @Test
    fun openAppSettingsStartsTheAppsDetailsPage() {
        assertEquals(true, channel.call("openAppSettings").value)

        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        // The details page is opened for this app's own package, given as a package: URI.
        assertEquals("package:com.echinacities.jobapp01", intent.dataString)
    }

    @Test
    fun unknownMethodAnswersNotImplemented() {
        // A method the handler does not know is answered with notImplemented rather than success.
        assertTrue(channel.call("noSuchMethod").notImplemented)
    }
}
