package util

object StringUtil {
    /**
     * The frame number as the atlas spells it, 7 as "0007".
     */
    fun formatIndex(index: Int) = String.format("%04d", index)
}
