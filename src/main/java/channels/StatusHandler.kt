/*
 * Streams the activity's status state to the Dart side as enum names, such as "Stopped" then
 * "Started".
 */
package channels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.map
import model.ServiceStatus
import platform.AppContext

class StatusHandler(scope: CoroutineScope) : FlowStreamHandler(scope, "com.vellenor.app/status") {
    override fun events() = AppContext.mainActivity().statusState.map { (it as ServiceStatus).name }
}
