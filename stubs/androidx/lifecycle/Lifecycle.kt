// Stand-ins for androidx.lifecycle (Lifecycle.State, LifecycleRegistry, lifecycleScope),
// under the names the code uses.
package androidx.lifecycle

import embedding.FlutterHostActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

enum class m_2 { DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED }

class w_2 {
    @JvmField var d = m_2.INITIALIZED
    private val observers = ArrayList<(m_2) -> Unit>()
    val scope: CoroutineScope by lazy { MainScope().also { scope -> a { if (it == m_2.DESTROYED) scope.cancel() } } }

    fun a(observer: (m_2) -> Unit) {
        observers.add(observer)
    }

    fun moveTo(state: m_2) {
        d = state
        observers.toList().forEach { it(state) }
    }
}

object L_2 {
    @JvmStatic fun e(owner: FlutterHostActivity): CoroutineScope = owner.lifecycleRegistry.scope
}
