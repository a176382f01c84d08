/*
 * Reads a URL's text in doStart, parses it as a JSON object and finishes the task at once, with an
 * error when that fails; JsonUtil reads ints with a fallback.
 */
package rs.lib.mp.json

import java.net.URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import rs.lib.mp.task.Task

/**
 * Loads and parses a JSON object from any URL that java.net.URL opens.
 */
class JsonLoadTask(val url: String) : Task() {
    lateinit var jsonObject: JsonObject

    override fun doStart() {
        try {
            jsonObject = Json.parseToJsonElement(URL(url).readText()).jsonObject
        } catch (e: Exception) {
            // Any read or parse failure, or JSON that is not an object, ends here, and jsonObject
            // stays uninitialized, so reading it throws.
            errorFinish(e)
            return
        }
        done()
    }
}

object JsonUtil {
    /**
     * A missing key, or a primitive that is not an int, gives default.
     */
    fun getInt(json: JsonObject, key: String, default: Int) = json[key]?.jsonPrimitive?.intOrNull ?: default
}
