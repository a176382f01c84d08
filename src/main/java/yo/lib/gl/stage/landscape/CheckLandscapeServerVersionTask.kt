package yo.lib.gl.stage.landscape

import kotlinx.serialization.json.JsonObject

import o6.h_2

import rs.lib.mp.json.c_2

import rs.lib.mp.task.b_2
import rs.lib.mp.task.k_2
import rs.lib.mp.task.m_2

import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer

/**
 * Compares the server manifest version of a remote landscape with the stored one and flags the
 * landscape for redownload when the server is newer.
 */
class CheckLandscapeServerVersionTask(val landscapeId: String) : b_2() {

    override fun doInit() {
        super.doInit()
        // Only remote ids have a server manifest, so any other id logs itself and fails init.
        if (!LandscapeInfo.isRemote(landscapeId)) {
            h_2.a.h("landscapeId", landscapeId)
            throw IllegalStateException("Only remote landscapes expected")
        }
        loadManifest()
    }

    private fun loadManifest() {
        val serverId = LandscapeServer.parseShortId(landscapeId)
        val url = LandscapeServer.resolvePhotoFileUrl(serverId, "landscape.ywlj")
        val t = rs.lib.mp.json.b_2(url)
        t.onFinishCallback = object : k_2.b_2 {
            override fun onFinish(event: m_2) {
                // A failed manifest load is ignored and the stored info stays unchanged.
                if (!t.isSuccess()) return
                val manifestJson = t.jsonObject
                onManifestJsonReady(manifestJson)
            }
        }
        add(t, false, "successive")
    }

    private fun onManifestJsonReady(json: JsonObject) {
        val version = c_2.k(json, "version", 1)
        val info = LandscapeInfoCollection.get(landscapeId) as LandscapeInfo
        // Only a strictly higher server version sets the flag. An equal or lower one leaves the
        // info untouched.
        if (info.manifest.version < version) {
            info.isRedownloadPending = true
            info.apply()
        }
    }
}
