// Stand-in for kotlin.coroutines.jvm.internal.CoroutineStackFrame.
package debug

interface CoroutineStackFrame {
    fun getCallerFrame(): CoroutineStackFrame?
}
