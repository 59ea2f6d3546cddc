/*
 * Flutter's host activity: while its engine is configured, it adds GoogleAuthPlugin, which wires
 * up the notification channel and permission replies.
 */
package com.echinacities.jobapp01

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import plugin.GoogleAuthPlugin

class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(GoogleAuthPlugin())
    }
}
