/*
 * Wraps a Flutter method-channel reply so only the first of success, error or notImplemented
 * reaches the wrapped result, on the main looper. Each reply method, synchronized on the instance,
 * sets completed, takes and clears result, then posts delivery to the shared handler; later calls
 * return at once. Companion helpers perform the posted delivery and skip a null result.
 */
package else_.const_.do_.else_

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Once-only wrapper over Flutter [MethodChannel.Result] delivered on the Android main thread. */
class ResultGuard @JvmOverloads constructor(
    result: MethodChannel.Result?,
    val call: MethodCall? = null
) : MethodChannel.Result {
    var result: MethodChannel.Result? = result
        private set

    /**
     * Set by the first reply and never reset, so each guard answers at most once.
     */
    var completed = false
        private set

    init {
        // Touches the shared main-thread handler on construction.
        mainHandler.hasMessages(0)
    }

    @Synchronized
    override fun success(value: Any?) {
        if (completed) return
        completed = true
        val target = result
        // After handoff, result reads null, so a caller can see the wrapped reply was taken.
        result = null
        mainHandler.post { safeSuccess(target, value) }
    }

    @Synchronized
    override fun error(code: String, message: String?, details: Any?) {
        if (completed) return
        completed = true
        val target = result
        result = null
        mainHandler.post { safeError(target, code, message, details) }
    }

    @Synchronized
    override fun notImplemented() {
        if (completed) return
        completed = true
        val target = result
        result = null
        mainHandler.post { safeNotImplemented(target) }
    }

    companion object {
        @JvmField
        val mainHandler = Handler(Looper.getMainLooper())

        @JvmStatic
        fun safeSuccess(result: MethodChannel.Result?, value: Any?) {
            // A guard built with a null result posts a reply that does nothing here.
            if (result == null) return
            try {
                result.success(value)
            } catch (_: IllegalStateException) {
                // Ignore a result that was already replied to.
            }
        }

        @JvmStatic
        fun safeError(
            result: MethodChannel.Result?,
            code: String,
            message: String?,
            details: Any?
        ) {
            result?.error(code, message, details)
        }

        @JvmStatic
        fun safeNotImplemented(result: MethodChannel.Result?) {
            result?.notImplemented()
        }
    }
}
