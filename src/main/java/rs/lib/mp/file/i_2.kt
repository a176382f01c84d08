package rs.lib.mp.file

object i_2 {
    /**
     * True for a content URL.
     */
    fun j(id: String) = id.startsWith("content://")
}
