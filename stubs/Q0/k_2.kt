// Stand-in for Flutter's MethodChannel.Result, under the name the code uses.
package Q0

interface k_2 {
    fun c(result: Any?)

    fun a(code: String, message: String?, details: Any?)

    fun b()
}
