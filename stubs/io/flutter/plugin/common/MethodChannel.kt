// Stand-in for Flutter's MethodChannel, holding only its MethodCallHandler and Result, the answer to
// one method call.
package io.flutter.plugin.common

class MethodChannel {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }
}
