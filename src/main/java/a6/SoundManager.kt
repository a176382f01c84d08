package a6

/**
 * The sound device's stand-in: nothing sounds; it records what would play, with its pan.
 */
class SoundManager {
    val played = ArrayList<Pair<String, Float>>()

    fun play(name: String, pan: Float) {
        played.add(Pair(name, pan))
    }
}
