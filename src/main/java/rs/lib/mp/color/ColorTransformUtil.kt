package rs.lib.mp.color

/**
 * A colour transform is a FloatArray of the red, green, blue and alpha multipliers followed by
 * their offsets.
 */
object ColorTransformUtil {
    fun create() = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)

    /**
     * The multipliers become the channels of the rgb colour.
     */
    fun tint(ct: FloatArray, color: Int) {
        create().copyInto(ct)
        ct[0] = (color shr 16 and 0xff) / 255f
        ct[1] = (color shr 8 and 0xff) / 255f
        ct[2] = (color and 0xff) / 255f
    }

    /**
     * out = a then b: multipliers multiply, offsets add. out may be a or b.
     */
    fun multiply(a: FloatArray, b: FloatArray, out: FloatArray) {
        for (i in 0 until 4) {
            out[i] = a[i] * b[i]
            out[i + 4] = a[i + 4] + b[i + 4]
        }
    }
}
