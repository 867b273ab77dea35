// Stand-ins for androidx.activity's result-launcher parts, under the names the code uses.
package launcher

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import contracts.ResultContract
import registry.ResultRegistry

class LifecycleContainer(@JvmField val lifecycle: LifecycleRegistry) {
    @JvmField val observers = ArrayList<RegistrationObserver>()
}

class RegistrationObserver(
    private val registry: ResultRegistry,
    private val key: String,
    private val callback: (Any?) -> Unit,
    private val contract: ResultContract,
) : (Lifecycle.State) -> Unit {
    override fun invoke(state: Lifecycle.State) {
        if (state == Lifecycle.State.STARTED) registry.register(key, callback, contract)
        if (state == Lifecycle.State.DESTROYED) registry.unregister(key)
    }
}

class ResultLauncher(private val registry: ResultRegistry, private val key: String, private val contract: ResultContract) {
    fun launch(input: Any?) = registry.launch(key, contract, input)
}
