// Stand-in for gomobile's go.Seq: keeps the context that the Go side would be given.
package go

object Seq {
    @JvmStatic var context: Any? = null
}
