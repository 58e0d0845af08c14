/*
 * Which way a navigation goes, passed to the transition that animates it.
 */
package nl.galdelor.viewnavigation

enum class Direction {
    FORWARD, BACKWARD
}
