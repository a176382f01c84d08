package yo.lib.mp.model.landscape

import rs.lib.mp.task.Task
import yo.lib.mp.gl.landscape.core.Landscape

class LandscapeManifest(val name: String, val version: Int)

class LandscapeInfo(val id: String) {
    var manifest = LandscapeManifest(id, 1)
    var isRedownloadPending = false
    var landscapeBuilder: (() -> Landscape)? = null

    /**
     * Writes this info back as the main info of its id.
     */
    fun apply() {
        LandscapeInfoCollection.put(this)
    }

    /**
     * A task that copies the main info in; it fails for an unknown id.
     */
    fun syncToMainInfo(): Task = object : Task() {
        override fun doStart() {
            val main = LandscapeInfoCollection.get(id)
            if (main == null) {
                errorFinish(IllegalStateException("Unknown landscape, id=$id"))
                return
            }
            manifest = main.manifest
            isRedownloadPending = main.isRedownloadPending
            landscapeBuilder = main.landscapeBuilder
            done()
        }
    }

    companion object {
        fun isRemote(id: String) = id.startsWith(LandscapeServer.ID_PREFIX)
    }
}

/**
 * The main landscape infos, by id.
 */
object LandscapeInfoCollection {
    private val infos = HashMap<String, LandscapeInfo>()

    init {
        val info = LandscapeInfo("lorveno")
        info.manifest = LandscapeManifest("Lorveno", 1)
        info.landscapeBuilder = { lorveno.LorveNoLandscape() }
        put(info)
    }

    fun get(id: String) = infos[id]

    fun put(info: LandscapeInfo) {
        infos[info.id] = info
    }
}

object LandscapeServer {
    const val ID_PREFIX = "server:"

    /**
     * The server's base URL, a setting: the system property landscape.server.url.
     */
    var baseUrl: String = System.getProperty("landscape.server.url", "http://localhost:8000")

    fun parseShortId(id: String) = id.removePrefix(ID_PREFIX)

    fun resolvePhotoFileUrl(shortId: String, fileName: String) = "$baseUrl/$shortId/$fileName"
}
