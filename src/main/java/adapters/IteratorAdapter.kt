/*
 * Lets the core library walk any Kotlin iterator, handing each item over as its toString text.
 */
package adapters

import io.nekohasekai.libbox.StringIterator

// Kind 0, the only one used, yields the items as strings.
class IteratorAdapter(private val iterator: Iterator<*>, kind: Int) : StringIterator {
    override fun hasNext() = iterator.hasNext()

    override fun next() = iterator.next().toString()
}
