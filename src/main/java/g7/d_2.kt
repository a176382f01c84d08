package g7

/**
 * Random numbers.
 */
object d_2 {
    fun t(min: Float, max: Float) = min + Math.random().toFloat() * (max - min)

    /**
     * An int from min to max, both included.
     */
    fun x(min: Int, max: Int) = min + (Math.random() * (max - min + 1)).toInt()

    fun <T> b(items: Array<T>) = items[(Math.random() * items.size).toInt()]
}
