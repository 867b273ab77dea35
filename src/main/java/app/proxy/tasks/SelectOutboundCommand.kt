/*
 * Sends a select-outbound request for the group and outbound tags through a new standalone libbox
 * command client.
 */
package app.proxy.tasks

import io.nekohasekai.libbox.Libbox

class SelectOutboundCommand(private val arguments: Map<*, *>) {
    fun run() {
        val commandClient = Libbox.newStandaloneCommandClient()
        // Hard casts mean a missing or non-string tag throws.
        val groupTag = arguments["groupTag"] as String
        val outboundTag = arguments["outboundTag"] as String
        commandClient.selectOutbound(groupTag, outboundTag)
    }
}
