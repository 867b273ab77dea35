// Stand-ins for androidx.activity's ActivityResultLauncher and the registry's per-key lifecycle parts.
package androidx.activity.result

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry

class LifecycleContainer(@JvmField val lifecycle: LifecycleRegistry) {
    @JvmField val observers = ArrayList<RegistrationObserver>()
}

class RegistrationObserver(
    private val registry: ActivityResultRegistry,
    private val key: String,
    private val callback: (Any?) -> Unit,
    private val contract: StartActivityForResult,
) : (Lifecycle.State) -> Unit {
    /**
     * Unlike androidx, stopping keeps the callback registered; androidx removes it and holds
     * results until start.
     */
    override fun invoke(state: Lifecycle.State) {
        if (state == Lifecycle.State.STARTED) registry.register(key, callback, contract)
        if (state == Lifecycle.State.DESTROYED) registry.unregister(key)
    }
}

class ActivityResultLauncher(private val registry: ActivityResultRegistry, private val key: String, private val contract: StartActivityForResult) {
    fun launch(input: Any?) = registry.launch(key, contract, input)
}
