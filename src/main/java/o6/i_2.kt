package o6

/**
 * Debug flags.
 */
object i_2 {
    var b = false
    var h = false
}
