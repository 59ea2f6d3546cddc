/*
 * Connects the Dart side to Android. When the engine attaches the plugin, it binds
 * NotificationChannelHandler to the channel named CHANNEL and passes the handler this plugin. When
 * the activity attaches, the plugin keeps the activity and registers for permission replies. The
 * activity property is lateinit, so initAndroid and anything else that reads activity must run
 * after onAttachedToActivity. A pending permission call leaves its Result in ResultHolder or
 * NotificationPermission, and onRequestPermissionsResult answers and clears whichever one matches
 * the reply's request code.
 */
package plugin

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.plugin.notification.NotificationChannelHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import permissions.NotificationPermission
import shared.ResultHolder

class GoogleAuthPlugin : FlutterPlugin, ActivityAware, PluginRegistry.RequestPermissionsResultListener {

    lateinit var activity: Activity

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        MethodChannel(binding.binaryMessenger, CHANNEL)
            .setMethodCallHandler(NotificationChannelHandler(this, binding.applicationContext))
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        binding.addRequestPermissionsResultListener(this)
    }

    /**
     * Creates the channel that the handler posts its notifications to; creating it again does no harm.
     */
    fun initAndroid() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel("jobapp01_channel", "Notifications", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }

    // Answers permission_storage (request code 111333) and requestPermission once each, with true only
    // when every permission was granted.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        // all() is true on an empty array, and a cancelled request replies with empty arrays, so
        // isNotEmpty turns that case into false; [GRANTED, DENIED] also gives false.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        when (requestCode) {
            // Clearing after answering stops a later reply with the same code from answering the
            // same Result twice.
            111333 -> ResultHolder.result?.success(granted).also { ResultHolder.result = null }
            NotificationPermission.REQUEST_CODE -> NotificationPermission.result?.success(granted).also { NotificationPermission.result = null }
            else -> return false
        }
        return true
    }

    companion object {
        const val CHANNEL = "app.plugin/notification"
    }
}
