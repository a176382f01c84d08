package a6

/**
 * The sound device's stand-in: nothing sounds; it records what would play, with its pan.
 */
class c_2 {
    val played = ArrayList<Pair<String, Float>>()

    fun play(name: String, pan: Float) {
        played.add(Pair(name, pan))
    }
}
