/*
 * Maps density index 0 to 3 to a scale factor; any other index throws.
 */
package display

object DensityScale {
    private val SCALES = floatArrayOf(0.5f, 1f, 1.5f, 2f)

    fun getScale(densityIndex: Int) = SCALES[densityIndex]
}
