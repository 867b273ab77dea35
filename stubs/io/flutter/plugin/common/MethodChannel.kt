// Stand-in for Flutter's MethodChannel, holding only its Result, the answer to one method call.
package io.flutter.plugin.common

class MethodChannel {
    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }
}
