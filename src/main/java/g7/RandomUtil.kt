package g7

/**
 * Random numbers.
 */
object RandomUtil {
    fun range(min: Float, max: Float) = min + Math.random().toFloat() * (max - min)

    /**
     * An int from min to max, both included.
     */
    fun rangeInt(min: Int, max: Int) = min + (Math.random() * (max - min + 1)).toInt()

    fun <T> pick(items: Array<T>) = items[(Math.random() * items.size).toInt()]
}
