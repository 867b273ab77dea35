// Stand-ins for androidx.activity's result-launcher parts, under the names the code uses.
package launcher

import androidx.lifecycle.m_2
import androidx.lifecycle.w_2
import contracts.ResultContract
import registry.ResultRegistry

class LifecycleContainer(@JvmField val lifecycle: w_2) {
    @JvmField val observers = ArrayList<RegistrationObserver>()
}

class RegistrationObserver(
    private val registry: ResultRegistry,
    private val key: String,
    private val callback: (Any?) -> Unit,
    private val contract: ResultContract,
) : (m_2) -> Unit {
    override fun invoke(state: m_2) {
        if (state == m_2.STARTED) registry.register(key, callback, contract)
        if (state == m_2.DESTROYED) registry.unregister(key)
    }
}

class ResultLauncher(private val registry: ResultRegistry, private val key: String, private val contract: ResultContract) {
    fun launch(input: Any?) = registry.launch(key, contract, input)
}
