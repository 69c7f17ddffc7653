// Stand-in for Flutter's method channels (Flutter's engine does not run on the JVM): a channel
// registers its handler on its messenger, and a caller sends a method call by name and reads the
// result back, as Dart code would.
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)

/** Where channels are registered, and where a caller sends method calls. */
interface BinaryMessenger {
    /**
     * Flutter's BinaryMessenger offers send and setMessageHandler, not this map.
     */
    val handlers: HashMap<String, MethodChannel.MethodCallHandler>

    fun register(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Sends [method] on [channel] and returns what the handler answered. */
    fun invoke(channel: String, method: String, arguments: Any? = null): MethodChannel.Answer {
        val answer = MethodChannel.Answer()
        val handler = handlers[channel] ?: return answer.also { it.notImplemented() }
        handler.onMethodCall(MethodCall(method, arguments), answer)
        return answer
    }
}

/**
 * Calls pass objects directly, while Flutter's channels encode them with a codec.
 */
class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    /** What a handler answered: a value, an error code, or that it knows no such method. */
    class Answer : Result {
        var value: Any? = null
        var errorCode: String? = null
        var implemented = true
        override fun success(result: Any?) { value = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { this.errorCode = errorCode }
        override fun notImplemented() { implemented = false }
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.register(name, handler)
}
