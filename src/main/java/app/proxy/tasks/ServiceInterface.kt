/*
 * What a bound service offers: its status as a ServiceStatus ordinal, and listener registration.
 */
package app.proxy.tasks

import service.ServiceListener

interface ServiceInterface {
    fun getStatus(): Int

    fun registerCallback(listener: ServiceListener)
}
