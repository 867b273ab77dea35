// Stand-in for androidx.activity's ActivityResultRegistry.
package androidx.activity.result

import android.app.Activity
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult

class ActivityResultRegistry(private val activity: Activity) {
    @JvmField val containers = LinkedHashMap<String, LifecycleContainer>()
    private val codes = LinkedHashMap<String, Int>()
    private val callbacks = HashMap<String, Pair<(Any?) -> Unit, StartActivityForResult>>()

    fun reserveKey(key: String) {
        codes.getOrPut(key) { 0x10000 + codes.size }
    }

    fun register(key: String, callback: (Any?) -> Unit, contract: StartActivityForResult) {
        callbacks[key] = callback to contract
    }

    fun unregister(key: String) {
        callbacks.remove(key)
    }

    fun launch(key: String, contract: StartActivityForResult, input: Any?) {
        activity.startActivityForResult(contract.createIntent(input), codes.getValue(key))
    }

    fun dispatchResult(requestCode: Int, resultCode: Int): Boolean {
        val key = codes.entries.firstOrNull { it.value == requestCode }?.key ?: return false
        // Unlike androidx, which keeps a result for a key without a callback as pending, this
        // returns false.
        val (callback, contract) = callbacks[key] ?: return false
        callback(contract.parseResult(resultCode))
        return true
    }
}
