package shared

import io.flutter.plugin.common.MethodChannel

/** The Result of the channel's latest call, kept so that a permission reply can answer it later. */
object ResultHolder {
    var result: MethodChannel.Result? = null
}
