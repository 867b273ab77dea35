/*
 * ServiceController's callbacks: a log snapshot on registration, then single lines, status changes
 * and alerts.
 */
package service

import model.ServiceCommand
import model.ServiceStatus

interface ServiceListener {
    fun onMessages(messages: ArrayList<*>)

    fun onLog(message: String?)

    fun onStatus(status: ServiceStatus)

    fun reportError(type: ServiceCommand, message: String?)
}
