/*
 * Builds a walking animal actor from named animation tracks, used for both the horse and cow
 * roles. createHorseSource turns atlas frames into MovieClips with density-scaled pivots, one clip
 * per entry of the role's frame table. The actor's content is a TrackStack made from the clips,
 * and that stack starts on HEAD_DOWN. headDown and firstLeg decide which stop track
 * createStopTrackScript picks, and stop hands the actor to HorseStopScript.
 */
package yo.lib.gl.animals.horse

import animation.TrackSource
import animation.TrackScript
import animation.TrackStack
import util.StringUtil
import display.DensityScale
import gl.GlTexture
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.pixi.Texture
import rs.lib.mp.pixi.MovieClip
import rs.lib.mp.pixi.TextureAtlas
import yo.lib.gl.animals.horse.script.HorseStopScript

/**
 * Horse actor.
 */
class Horse(val role: Int, tracks: Array<MovieClip>) : Actor(createTrackStack(tracks)) {

    var vectorScale = 1f
    /**
     * When this is 1, the left stop tracks are chosen, and any other value chooses the right ones.
     */
    var firstLeg = 0
    var headDown = false
    val trackStack: TrackStack
        get() {
            // The constructor passes the stack from createTrackStack to Actor, so this cast
            // depends on content still being that stack.
            return content as TrackStack
        }

    class TrackInfo(var name: String, var nframes: Int)

    companion object {

        const val ROLE_HORSE = 0
        const val ROLE_COW = 1
        var ROLE_COUNT = 2

        fun getRoleName(role: Int): String {
            // Any role other than ROLE_HORSE yields "cow", including values that are not valid
            // roles.
            return if (role == ROLE_HORSE) "horse" else "cow"
        }

        const val BODY_TURN_WIDTH = 50f

        const val BODY_WIDTH = 50f
        const val WALK_FRAME_COUNT = 33
        const val WALK_HEAD_DOWN_FRAME_COUNT = 81

        const val WALK = "walk"
        const val WALK_HEAD_DOWN = "walk_head_down"
        const val TURN = "turn"
        const val START_WALK_LEFT = "start_walk_left"
        const val START_WALK_RIGHT = "start_walk_right"
        const val START_WALK_HEAD_DOWN_LEFT = "start_walk_head_down_left"
        const val START_WALK_HEAD_DOWN_RIGHT = "start_walk_head_down_right"
        const val STOP_WALK_LEFT = "stop_walk_left"
        const val STOP_WALK_RIGHT = "stop_walk_right"
        const val STOP_WALK_HEAD_DOWN_LEFT = "stop_walk_head_down_left"
        const val STOP_WALK_HEAD_DOWN_RIGHT = "stop_walk_head_down_right"
        const val GRAZE_LEFT = "graze_left"
        const val GRAZE_RIGHT = "graze_right"
        const val HEAD_DOWN = "head_down"

        val TRACK_NAMES = arrayOf(WALK, WALK_HEAD_DOWN, TURN, START_WALK_LEFT, START_WALK_RIGHT, START_WALK_HEAD_DOWN_LEFT, START_WALK_HEAD_DOWN_RIGHT, STOP_WALK_LEFT, STOP_WALK_RIGHT, STOP_WALK_HEAD_DOWN_LEFT, STOP_WALK_HEAD_DOWN_RIGHT, GRAZE_LEFT, GRAZE_RIGHT, HEAD_DOWN)

        /**
         * Frame counts of the horse tracks.
         */
        val HORSE_TRACKS_INFO = arrayOf(
            TrackInfo(GRAZE_LEFT, 81),
            TrackInfo(GRAZE_RIGHT, 81),
            TrackInfo(HEAD_DOWN, 21),
            TrackInfo(START_WALK_HEAD_DOWN_LEFT, 25),
            TrackInfo(START_WALK_HEAD_DOWN_RIGHT, 24),
            TrackInfo(STOP_WALK_HEAD_DOWN_LEFT, 25),
            TrackInfo(STOP_WALK_HEAD_DOWN_RIGHT, 25),
            TrackInfo(START_WALK_LEFT, 16),
            TrackInfo(START_WALK_RIGHT, 16),
            TrackInfo(STOP_WALK_LEFT, 16),
            TrackInfo(STOP_WALK_RIGHT, 15),
            TrackInfo(TURN, 161),
            TrackInfo(WALK, 33),
            TrackInfo(WALK_HEAD_DOWN, 81))

        /**
         * Frame counts of the cow tracks.
         */
        val COW_TRACKS_INFO = arrayOf(
                TrackInfo(GRAZE_LEFT, 51),
                TrackInfo(GRAZE_RIGHT, 51),
                TrackInfo(HEAD_DOWN, 21),
                TrackInfo(START_WALK_HEAD_DOWN_LEFT, 31),
                TrackInfo(START_WALK_HEAD_DOWN_RIGHT, 31),
                TrackInfo(STOP_WALK_HEAD_DOWN_LEFT, 31),
                TrackInfo(STOP_WALK_HEAD_DOWN_RIGHT, 31),
                TrackInfo(START_WALK_LEFT, 15),
                TrackInfo(START_WALK_RIGHT, 15),
                TrackInfo(STOP_WALK_LEFT, 29),
                TrackInfo(STOP_WALK_RIGHT, 29),
                TrackInfo(TURN, 283),
                TrackInfo(WALK, 49),
                TrackInfo(WALK_HEAD_DOWN, 101))

        private fun createTrackStack(tracks: Array<MovieClip>): TrackStack {
            val result = TrackStack(tracks)
            result.name = "horse_track_stack"
            // The stack starts on the head-down pose, so the tracks passed in are expected to
            // include a clip named head_down.
            result.selectTrack(HEAD_DOWN)
            return result
        }

        fun createHorseSource(role: Int, atlas: TextureAtlas?): TrackSource? {
            // A missing atlas yields null rather than an exception.
            if (atlas == null) {
                return null
            }
            val tracks = ArrayList<MovieClip>()
            val tracksInfo: Array<TrackInfo>
            if (role == ROLE_HORSE) {
                tracksInfo = HORSE_TRACKS_INFO
            } else {
                if (role != ROLE_COW) {
                    // Only horse and cow roles have frame tables, so any other role fails
                    // immediately.
                    throw IllegalStateException("Unexpected role=" + role)
                }
                tracksInfo = COW_TRACKS_INFO
            }
            for (info in tracksInfo) {
                val frames = ArrayList<Texture>()
                for (frameIndex in 0 until info.nframes) {
                    // Frames are looked up as the track name, an underscore, and the formatted
                    // index, for indices 0 up to nframes minus 1. checkNotNull throws if any frame
                    // is absent, so each table count must not exceed the frames in the atlas.
                    frames.add(checkNotNull(atlas.getTexture(info.name + "_" + StringUtil.formatIndex(frameIndex))))
                }
                val frameArray = frames.toTypedArray()
                val track = MovieClip(frameArray)
                track.name = info.name
                var scale = 1f
                // The density comes from the first frame's base texture, which must be a
                // GlTexture, and the cast fails otherwise.
                val densityIndex = (frameArray[0].getBaseTexture() as GlTexture).getDensityIndex()
                if (densityIndex != -1) {
                    // Scale is relative to density index 1, so textures at index 1 keep a factor
                    // of 1.
                    scale = DensityScale.getScale(densityIndex) / DensityScale.getScale(1)
                }
                if (role == ROLE_HORSE) {
                    scale *= 0.5f
                    // With a base scale of 1, scale becomes 0.5, which gives pivotX 28.5 × 0.5 =
                    // 14.25 and pivotY 56 × 0.5 = 28.
                    track.pivotX = 57f / 2 * scale
                    track.pivotY = 112f / 2 * scale
                    if (info.name == TURN) {
                        // The turn clip's pivot moves right by 11 × scale, for example 14.25 + 5.5
                        // = 19.75 at scale 0.5.
                        track.pivotX += scale * 11f
                    }
                } else if (role == ROLE_COW) {
                    scale *= 0.25f
                    // With a base scale of 1, scale becomes 0.25, which gives pivotX 59 × 0.25 =
                    // 14.75 and pivotY 80 × 0.25 = 20.
                    track.pivotX = 118f / 2 * scale
                    track.pivotY = 160f / 2 * scale
                    if (info.name == TURN) {
                        // The cow turn clip's pivot shifts by 32 × scale in x and -2 × scale in y,
                        // for example to 22.75 and 19.5 at scale 0.25.
                        track.pivotX += scale * 32f
                        track.pivotY -= scale * 2f
                    }
                }
                tracks.add(track)
            }
            // Clips keep the order of the frame table, from graze_left first to walk_head_down
            // last.
            return TrackSource(tracks.toTypedArray())
        }

        const val PIXELS_PER_METER = 20f

    }

    fun createStopTrackScript(): TrackScript {
        val trackName: String
        if (this.headDown) {
            // Head-down walking stops with the head-down stop tracks, and the side comes from
            // firstLeg.
            trackName = if (firstLeg == 1) STOP_WALK_HEAD_DOWN_LEFT else STOP_WALK_HEAD_DOWN_RIGHT
        } else {
            trackName = if (firstLeg == 1) STOP_WALK_LEFT else STOP_WALK_RIGHT
        }
        // The track is selected on the shared stack right away, before the script is returned.
        return TrackScript(trackStack.selectTrack(trackName))
    }


    override fun doBeforeChildrenDispose() {
        // The track stack is disposed in doBeforeChildrenDispose, ahead of the children.
        trackStack.dispose()
    }

    fun stop() {
        // runNextScript is given a HorseStopScript wrapping this horse.
        runNextScript(HorseStopScript(this))
    }

}
