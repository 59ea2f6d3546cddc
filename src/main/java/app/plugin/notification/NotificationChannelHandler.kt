/*
 * Answers Flutter method-channel calls by method name, returning app and device facts, posting or
 * cancelling local notifications, checking or requesting permissions, and opening this app's
 * system settings page. Most branches reply at once and return. The storage and notification
 * permission requests instead store the result in a holder object and return without replying, so
 * a later permission callback can answer it. The three notification-posting branches call
 * plugin.initAndroid() first, then build a tap intent for MainActivity that carries a route extra
 * and post on one shared channel id. Method names with no branch fall through to notImplemented.
 */
package app.plugin.notification

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import com.echinacities.jobapp01.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import permissions.NotificationPermission
import plugin.GoogleAuthPlugin
import shared.PermissionUtil
import shared.ResultHolder
import java.util.Locale

/**
 * The activity is read from plugin on every call and serves as the Context for intents and system
 * services, while context handles the versionCode lookup and starts the settings screen.
 */
class NotificationChannelHandler(
    private val plugin: GoogleAuthPlugin,
    private val context: Context
) : MethodChannel.MethodCallHandler {

    /**
     * Every notification built here is posted on this channel id, so on Android 8 and later it has
     * to match the id of a registered channel or the post is not shown.
     */
    private val CHANNEL_ID = "jobapp01_channel"

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Read once per call, so every branch of this call works with the same activity.
        val activity = plugin.activity
        Log.e("GoogleAuthPlugin","method:"+call.method+",arguments:"+call.arguments)

        // Each handled branch ends in a return, so only unmatched names reach the notImplemented
        // call after this block.
        when (call.method) {

            "buildTime"->{
                // Replies with a fixed string written into the code, not a value read at run time.
                result.success("2025-09-04 16:56:52")
                return
            }
            "version"->{
                // Flag 0 asks for no extra package fields, because versionName is part of the
                // basic PackageInfo.
                val pi =  activity.applicationContext.packageManager.getPackageInfo(activity.applicationContext.packageName,0);
                result.success(pi.versionName)
                return
            }
            "localLanguage"->{
                // The reply joins language and country with an underscore, so English in the US
                // gives "en_US", and a locale with no country ends in a bare underscore, as in
                // "en_".
                val locale =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Locale.getDefault()
                    } else {
                        android.content.res.Resources.getSystem().getConfiguration().locale
                    }
                result.success(locale.language + "_" + locale.country)
                return
            }
            "versionCode"->{
                val versionNumber =
                    try {
                        val  packageInfo: PackageInfo
                        // From Android 13 the PackageInfoFlags overload is used, and older
                        // versions take the plain int flags overload.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
                        }else {
                            packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                        }
                        // A NameNotFoundException turns the value into -1, and the number is sent
                        // as a string, so 42 goes out as "42".
                        packageInfo.versionCode
                    } catch (e: PackageManager.NameNotFoundException) {
                        -1
                    }.toString()
                result.success(versionNumber)
                return
            }
            "deviceToken"->{
                // Replies with an empty string, and no token is looked up in this branch.
                result.success("")
                return
            }

            "deviceInfo"->{
                // Despite the key names, osName carries the device brand and osId the device
                // model. Only osVersion holds the OS release.
                val map= mapOf(
                    "osVersion" to android.os.Build.VERSION.RELEASE,
                    "osName" to android.os.Build.BRAND,
                    "osId" to android.os.Build.MODEL,
                )

                result.success(map)
                return
            }


                "showNotification"->{
                    // A missing id becomes 0. Posting again with an id that is already shown
                    // replaces that notification and reuses its PendingIntent request code.
                    val id:Int = call.argument<Int?>("id")?:0
                    val title = call.argument<String?>("title") ?: ""
                    val body = call.argument<String?>("body") ?: ""
                    val route = call.argument<String?>("route") ?: "/"
                    // Runs before any notification is built, as in the other two posting branches.
                    plugin.initAndroid()
                    // Create an intent that opens MainActivity with route
                    val intent = android.content.Intent(activity, MainActivity::class.java).apply {
                        // NEW_TASK allows the start from outside an activity when the notification
                        // is tapped. CLEAR_TOP finishes any activities above an existing
                        // MainActivity so the route extra reaches it.
                        flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
                        putExtra("route", route)
                    }
                    // The request code is the notification id, so each id keeps its own
                    // PendingIntent. FLAG_UPDATE_CURRENT swaps in the new route when an id is
                    // reposted, and a mutability flag is required from Android 12.
                    val pendingIntent = android.app.PendingIntent.getActivity(
                        activity, id, intent,
                        android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
                    )
                    val builder = NotificationCompat.Builder(activity, CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.ic_dialog_info) // Default icon
                        .setContentTitle(title)
                        .setContentText(body)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                    val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
                    notificationManager.notify(id, builder.build())
                    result.success(null)
                    return

            }
            "showNotificationWithIcon"->{
                val id:Int = call.argument<Int?>("id")?:0
                val title = call.argument<String?>("title") ?: ""
                val body = call.argument<String?>("body") ?: ""
                // With no iconName given, the lookup below searches for a drawable named
                // ic_launcher.
                val iconName = call.argument<String?>("iconName") ?: "ic_launcher"
                val route = call.argument<String?>("route") ?: "/"
                plugin.initAndroid()
                // Create an intent that opens MainActivity with route
                val intent = android.content.Intent(activity, MainActivity::class.java).apply {
                    flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra("route", route)
                }
                val pendingIntent = android.app.PendingIntent.getActivity(
                    activity, id, intent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
                )
                // Try to get icon resource by name, fallback to default
                val iconResId = activity.resources.getIdentifier(iconName, "drawable", activity.packageName).takeIf { it != 0 } ?: android.R.drawable.ic_dialog_info
                val builder = NotificationCompat.Builder(activity, CHANNEL_ID)
                    .setSmallIcon(iconResId)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
                notificationManager.notify(id, builder.build())
                result.success(null)
                return

            }
            "cancelNotification"->{
                // With no id argument this cancels notification 0.
                val id:Int = call.argument<Int?>("id")?:0
                val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
                notificationManager.cancel(id);
                result.success(null)
                return
            }
            "cancelAllNotifications"->{
                val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
                // cancelAll removes only notifications posted by this app.
                notificationManager.cancelAll();
                result.success(null)
                return
            }
            "permission_storage"->{
                // From Android 13 only the media-images permission is checked. Older versions need
                // both the read and write external storage permissions.
                val permissions: Array<String> =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
                    } else {
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    }
                // The first ungranted entry triggers a request for the whole array with request
                // code 111333. If every entry is already granted, the reply is true straight away.
                for (permission in permissions) {
                    if (PermissionUtil.check(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        // Kept so the permission request callback can answer later
                        ResultHolder.result = result;
                        PermissionUtil.request(activity, permissions, 111333)
                        return
                    }
                }
                result.success(true);
                return
            }

            "requestPermission"->{
                // POST_NOTIFICATIONS is a runtime permission only from Android 13, so older
                // versions reply true without showing a prompt.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Answered once the user replies to the prompt, through the kept result.
                    NotificationPermission.result = result
                        NotificationPermission.request(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS),)
                    return
                }
                result.success(true)
                return
            }
            "checkPermission"->{
                // Follows the same version rule as requestPermission: below Android 13 the answer
                // is true, otherwise it comes from the current grant state.
                result.success(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || NotificationPermission.check(activity) ==  PackageManager.PERMISSION_GRANTED)
                return
            }

            "showNotificationWithActions"->{
                val id:Int = call.argument<Int?>("id")?: 0
                val title = call.argument<String?>("title") ?: ""
                val body = call.argument<String?>("body") ?: ""
                // Each action map may carry a title and a route. A missing or null list adds no
                // buttons.
                val actions = call.argument<List<Map<String, Any>>?>("actions") ?: emptyList()
                val route = call.argument<String?>("route") ?: "/"
                plugin.initAndroid()
                // Create an intent that opens MainActivity with route
                val intent = android.content.Intent(activity, MainActivity::class.java).apply {
                    flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra("route", route)
                }
                val pendingIntent = android.app.PendingIntent.getActivity(
                    activity, id, intent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
                )
                val builder = NotificationCompat.Builder(activity, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                // Add action buttons
                actions.forEachIndexed { index, action ->
                    val actionTitle = action["title"] as String? ?: "Action $index"
                    // A missing title becomes "Action 0", "Action 1" and so on by index, and a
                    // missing route falls back to the notification's own route.
                    val actionRoute = action["route"] as String? ?: route
                    val actionIntent = android.content.Intent(activity, MainActivity::class.java).apply {
                        flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
                        putExtra("route", actionRoute)
                        // These extras let MainActivity tell which button opened it. Tapping the
                        // notification body sends neither extra.
                        putExtra("action_id", index)
                        putExtra("action_title", actionTitle)
                    }
                                    // Action request codes are 1000 times (id + 1) plus the button
                                    // index, which keeps them apart from notification ids below 1000
                                    // and from other notifications' buttons. Reposting an id swaps
                                    // in its new extras, as FLAG_UPDATE_CURRENT does.
                                    val actionPendingIntent = android.app.PendingIntent.getActivity(
                    activity, (id + 1) * 1000 + index, actionIntent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
                )
                    // All buttons share the platform send icon, and they are shown in list order.
                    builder.addAction(android.R.drawable.ic_menu_send, actionTitle, actionPendingIntent)
                }
                val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
                notificationManager.notify(id, builder.build())
                result.success(null)
                return
            }

            "openAppSettings"->{
                // Builds an intent for the system details page of this app, addressed by a
                // "package:" URI.
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:"+ activity.applicationContext.packageName)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // NEW_TASK is needed because context may not be an activity. NO_HISTORY and
                // EXCLUDE_FROM_RECENTS keep the settings page out of the back stack and the
                // recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent)

                // Replies true as soon as startActivity returns, without waiting for the user to
                // leave settings.
                result.success(true)
                return
            }






    }

        // Reached only by method names that no branch above matches.
        result.notImplemented();
    }




}
