package gl

/**
 * A base texture stand-in: the density it was made for, no pixels.
 */
class GlTexture(private val densityIndex: Int) {
    fun getDensityIndex() = densityIndex
}
