/*
 * Plays a named sound through the sound manager only after both setPlay(true) and start() have
 * been called. The pan comes from providePan, or 0 when no provider is set. dispose blocks
 * playback until start is called again, and a null name is ignored.
 */
package yo.lib.sound

class HorseSoundController(private val soundManager: a6.SoundManager, val role: Int) {
    var providePan: (() -> Float)? = null
    private var play = false
    private var isStarted = false

    fun setPlay(value: Boolean) {
        play = value
    }

    fun start() {
        isStarted = true
    }

    fun startSound(name: String?) {
        if (name == null || !play || !isStarted) return
        soundManager.play(name, providePan?.invoke() ?: 0f)
    }

    fun dispose() {
        isStarted = false
    }

    companion object {
        val NEIGH = arrayOf("horse/neigh1", "horse/neigh2")
        val SNORT = arrayOf("horse/snort1", "horse/snort2")
        val MOO = arrayOf("cow/moo1", "cow/moo2")
    }
}
