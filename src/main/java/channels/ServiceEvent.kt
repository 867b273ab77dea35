package channels

import model.ServiceCommand

// Not a data class: each alert is a new value, so a repeated alert still reaches the listener.
class ServiceEvent(@JvmField val type: ServiceCommand, @JvmField val message: String?)
