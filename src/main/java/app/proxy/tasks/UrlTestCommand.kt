/*
 * Asks libbox, through a new standalone command client, to run a URL test on the group named by
 * groupTag.
 */
package app.proxy.tasks

import io.nekohasekai.libbox.Libbox

class UrlTestCommand(private val arguments: Map<*, *>) {
    fun run() {
        val commandClient = Libbox.newStandaloneCommandClient()
        val groupTag = arguments["groupTag"] as String
        commandClient.urlTest(groupTag)
    }
}
