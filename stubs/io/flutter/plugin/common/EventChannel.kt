// Stand-in for Flutter's EventChannel, holding only its StreamHandler and EventSink.
package io.flutter.plugin.common

class EventChannel {
    interface StreamHandler {
        fun onListen(arguments: Any?, sink: EventSink)

        fun onCancel(arguments: Any?)
    }

    /**
     * Unlike Flutter's, this sink has no error or endOfStream.
     */
    fun interface EventSink {
        fun success(event: Any?)
    }
}
