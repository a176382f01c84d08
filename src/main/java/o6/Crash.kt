package o6

/**
 * Keeps keys for crash reports, and logs them.
 */
class Crash {
    val keys = HashMap<String, String>()

    fun setKey(key: String, value: String) {
        keys[key] = value
        Log.debug("crash key $key=$value")
    }

    companion object {
        @JvmField
        val instance = Crash()
    }
}

object Clock {
    /**
     * The wall clock in ms.
     */
    fun now() = System.currentTimeMillis()
}
