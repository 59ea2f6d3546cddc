// Stand-in for the Flutter embedding's engine: it holds the channels' messenger, attaches each added
// plugin to itself and to its activity, and hands the activity's permission results on to the plugins.
package io.flutter.embedding.engine

import android.app.Activity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(activity: Activity) {
    val binaryMessenger = BinaryMessenger()
    val plugins = Plugins()
    private val activityBinding = ActivityPluginBinding(activity)
    private val pluginBinding = FlutterPlugin.FlutterPluginBinding(activity.applicationContext, binaryMessenger)

    inner class Plugins {
        fun add(plugin: FlutterPlugin) {
            plugin.onAttachedToEngine(pluginBinding)
            if (plugin is ActivityAware) plugin.onAttachedToActivity(activityBinding)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        activityBinding.permissionListeners.forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }
}
