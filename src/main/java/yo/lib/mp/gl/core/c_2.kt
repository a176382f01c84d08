package yo.lib.mp.gl.core

import rs.lib.mp.pixi.Texture
import rs.lib.mp.pixi.TextureAtlas

class TextureSet(val b: TextureAtlas?)

/**
 * The core textures. The art is not here: placeholder textures hold the names and sizes.
 */
class CoreTexturesRepo {
    private val smoke = TextureSet(TextureAtlas(mapOf("Puff2" to Texture("Puff2", 32f, 32f))))

    fun d() = smoke
}

class c_2 {
    private val coreTexturesRepo = CoreTexturesRepo()

    fun getCoreTexturesRepo() = coreTexturesRepo

    companion object {
        private val instance = c_2()

        fun a() = instance
    }
}
