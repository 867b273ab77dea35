// Stand-in for kotlin.coroutines.intrinsics.CoroutineSingletons.
package intrinsics

enum class CoroutineSingletons { COROUTINE_SUSPENDED, UNDECIDED, RESUMED }
