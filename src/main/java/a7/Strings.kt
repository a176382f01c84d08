package a7

import java.util.Locale

object Strings {
    var language: String = Locale.getDefault().language
    private val table = mapOf(
        "de" to mapOf("Cancel" to "Abbrechen", "Day Length" to "Tageslänge", "Sunrise" to "Sonnenaufgang",
            "Sunset" to "Sonnenuntergang", "Absent" to "Keiner")
    )

    /**
     * The text for the current language, or the key itself where the table has none.
     */
    fun get(key: String) = table[language]?.get(key) ?: key
}
