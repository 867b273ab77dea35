// Stand-in for Flutter's MethodCall, under the name the code uses: e is the method, f the arguments.
package A

class c_2(@JvmField val e: String, @JvmField val f: Any?)
