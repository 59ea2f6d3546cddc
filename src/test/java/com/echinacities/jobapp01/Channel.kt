/*
 * Plays the Dart side under Robolectric. Each call sends a MethodCall over the plugin's channel
 * and returns an Answer that records whatever the handler replies, whether at once or later.
 */
package com.echinacities.jobapp01

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import plugin.GoogleAuthPlugin

/** Plays the app's Dart side: launches MainActivity and sends calls over the plugin's channel. */
class Channel {
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    fun call(method: String, arguments: Any? = null) = Answer().also {
        activity.flutterEngine!!.binaryMessenger.send(GoogleAuthPlugin.CHANNEL, MethodCall(method, arguments), it)
    }

    class Answer : MethodChannel.Result {
        val values = ArrayList<Any?>()
        var notImplemented = false
        /**
         * single() throws unless exactly one reply came, so reading value also checks that the
         * call was answered once.
         */
        val value get() = values.single()

        override fun success(result: Any?) {
            values.add(result)
        }

        override fun notImplemented() {
            notImplemented = true
        }
    }
}
