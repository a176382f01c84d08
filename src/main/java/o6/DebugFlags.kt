/*
 * Global switches that any code can read or set; both start off.
 */
package o6

/**
 * Debug flags.
 */
object DebugFlags {
    var isDebug = false
    var isSmokeForced = false
}
