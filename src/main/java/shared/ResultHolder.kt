package shared

import io.flutter.plugin.common.MethodChannel

/** permission_storage's Result while its permission request is open, kept so that the reply can answer it. */
object ResultHolder {
    var result: MethodChannel.Result? = null
}
