package rs.lib.mp.json

import java.net.URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import rs.lib.mp.task.k_2

/**
 * Loads and parses a JSON object from any URL that java.net.URL opens.
 */
class b_2(val url: String) : k_2() {
    lateinit var jsonObject: JsonObject

    override fun doStart() {
        try {
            jsonObject = Json.parseToJsonElement(URL(url).readText()).jsonObject
        } catch (e: Exception) {
            errorFinish(e)
            return
        }
        done()
    }
}

object c_2 {
    fun k(json: JsonObject, key: String, default: Int) = json[key]?.jsonPrimitive?.intOrNull ?: default
}
