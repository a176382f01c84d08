package o6

/**
 * Keeps keys for crash reports, and logs them.
 */
class h_2 {
    val keys = HashMap<String, String>()

    fun h(key: String, value: String) {
        keys[key] = value
        Log.g("crash key $key=$value")
    }

    companion object {
        @JvmField
        val a = h_2()
    }
}

object a_2 {
    /**
     * The wall clock in ms.
     */
    fun e() = System.currentTimeMillis()
}
