/*
 * Property delegate that runs initializer on the first read and returns the cached value on later
 * reads.
 */
package nl.selvalia.elcid.extensions

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class Lazy<T, out V>(private val initializer: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {
    /**
     * Sentinel for the uncomputed state, so a null result is cached too.
     */
    private object EMPTY
    private var value: Any? = EMPTY

    override operator fun getValue(thisRef: T, property: KProperty<*>): V {
        if (value == EMPTY) {
            value = initializer(thisRef, property)
        }
        @Suppress("UNCHECKED_CAST")
        return value as V
    }
}
