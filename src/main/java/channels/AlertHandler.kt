/*
 * Streams alerts to the Dart side. Only ServiceEvent values from the activity's event state pass,
 * each as a map of the command name and message.
 */
package channels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import platform.AppContext

class AlertHandler(scope: CoroutineScope) : FlowStreamHandler(scope, "com.vellenor.app/alerts") {
    override fun events() = AppContext.mainActivity().eventState.filterIsInstance<ServiceEvent>()
        .map { mapOf("type" to it.type.name, "message" to it.message) }
}
