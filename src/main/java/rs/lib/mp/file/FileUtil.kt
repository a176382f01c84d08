package rs.lib.mp.file

object FileUtil {
    /**
     * True for a content URL.
     */
    fun isContentUrl(id: String) = id.startsWith("content://")
}
