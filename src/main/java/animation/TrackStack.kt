/*
 * Holds a fixed set of movie clips and shows one at a time, while TrackScript steps one clip's
 * frames against the thread controller's clock until it reaches the last frame.
 */
package animation

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MovieClip
import rs.lib.mp.script.Script

/**
 * Shows the selected track only.
 */
class TrackStack(private val tracks: Array<MovieClip>) : DisplayObjectContainer() {
    fun selectTrack(name: String): MovieClip {
        // first throws NoSuchElementException when no track has that name; every current child is
        // then removed, so the chosen track ends up as the only child.
        val track = tracks.first { it.name == name }
        for (child in getChildren().toList()) removeChild(child)
        addChild(track)
        return track
    }

    override fun dispose() {
        for (track in tracks) track.dispose()
        super.dispose()
    }
}

class TrackSource(val tracks: Array<MovieClip>)

/**
 * Plays one track once, at 30 frames a second, then completes.
 */
class TrackScript(val track: MovieClip) : Script() {
    private var time = 0L

    override fun doStart() {
        track.currentFrame = 0
    }

    override fun doTick(dt: Long) {
        time += dt
        // The frame is elapsed ms times 30 over 1000, capped at the last frame: 500 ms on a
        // 10-frame clip gives 15, capped to 9, which finishes the script.
        track.currentFrame = minOf((time * 30 / 1000).toInt(), track.frames.size - 1)
        if (track.currentFrame == track.frames.size - 1) finish()
    }
}
