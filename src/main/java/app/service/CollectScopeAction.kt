/*
 * Builds the explicit intent that targets ProxyService in the connector's context; nothing is
 * started here.
 */
package app.service

import android.content.Intent
import com.vellenor.bg.ProxyService
import service.ServiceConnector

class CollectScopeAction(private val connector: ServiceConnector) {
    suspend fun run(): Intent = Intent(connector.context, ProxyService::class.java)
}
