package yo.lib.mp.gl.core

import gl.GlTexture
import rs.lib.mp.pixi.Texture
import rs.lib.mp.pixi.TextureAtlas
import util.StringUtil
import yo.lib.gl.animals.horse.Horse

class TextureSet(val atlas: TextureAtlas?)

/**
 * The core textures. The art is not here: placeholder textures hold the names and sizes.
 */
class CoreTexturesRepo {
    private val smoke = TextureSet(TextureAtlas(mapOf("Puff2" to Texture("Puff2", 32f, 32f))))

    fun getSmokeTextures() = smoke

    /**
     * Frames of every horse and cow track, as many as the longer of the two has.
     */
    val horseAtlas by lazy {
        val base = GlTexture(1)
        val frames = HashMap<String, Texture>()
        for (info in Horse.HORSE_TRACKS_INFO + Horse.COW_TRACKS_INFO) {
            for (i in 0 until info.nframes) {
                val name = info.name + "_" + StringUtil.formatIndex(i)
                frames[name] = Texture(name, 57f, 112f, base)
            }
        }
        TextureAtlas(frames)
    }
}

class GlCore {
    private val coreTexturesRepo = CoreTexturesRepo()

    fun getCoreTexturesRepo() = coreTexturesRepo

    companion object {
        private val instance = GlCore()

        fun get() = instance
    }
}
