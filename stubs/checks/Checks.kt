// Stand-in for Kotlin's null-check intrinsics, under the name the code uses.
package checks

import kotlin.jvm.internal.Intrinsics

object Checks {
    @JvmStatic fun checkNotNullParameter(value: Any?, name: String) = Intrinsics.checkNotNullParameter(value, name)

    @JvmStatic fun checkNotNullExpressionValue(value: Any?, expression: String) = Intrinsics.checkNotNullExpressionValue(value, expression)

    @JvmStatic fun checkNotNull(value: Any?) = Intrinsics.checkNotNull(value)
}
