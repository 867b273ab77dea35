// Stand-ins for androidx.lifecycle (Lifecycle.State, LifecycleRegistry, lifecycleScope).
@file:JvmName("LifecycleOwnerKt")

package androidx.lifecycle

import io.flutter.embedding.android.FlutterActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class Lifecycle {
    enum class State { DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED }
}

class LifecycleRegistry : Lifecycle() {
    var currentState = State.INITIALIZED
        private set
    private val observers = ArrayList<(State) -> Unit>()
    val scope: CoroutineScope by lazy { MainScope().also { scope -> addObserver { if (it == State.DESTROYED) scope.cancel() } } }

    /**
     * Unlike androidx, a late observer is not replayed the current state, only later moves.
     */
    fun addObserver(observer: (State) -> Unit) {
        observers.add(observer)
    }

    fun moveTo(state: State) {
        currentState = state
        observers.toList().forEach { it(state) }
    }
}

val FlutterActivity.lifecycleScope: CoroutineScope get() = lifecycleRegistry.scope
