/*
 * Flags a remote landscape for redownload when the server's manifest holds a newer version than
 * the locally stored one. Init rejects any id that is not remote, recording the id as a crash key
 * before throwing. It then adds a JSON load of the server's "landscape.ywlj" as a child task. Only
 * when that load succeeds is its version compared with the stored LandscapeInfo's manifest
 * version, so a failed load leaves the info untouched.
 */
package yo.lib.gl.stage.landscape

import kotlinx.serialization.json.JsonObject

import o6.Crash

import rs.lib.mp.json.JsonUtil

import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent

import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer

class CheckLandscapeServerVersionTask(val landscapeId: String) : CompositeTask() {

    override fun doInit() {
        super.doInit()
        if (!LandscapeInfo.isRemote(landscapeId)) {
            Crash.instance.setKey("landscapeId", landscapeId)
            throw IllegalStateException("Only remote landscapes expected")
        }
        loadManifest()
    }

    private fun loadManifest() {
        val serverId = LandscapeServer.parseShortId(landscapeId)
        val url = LandscapeServer.resolvePhotoFileUrl(serverId, "landscape.ywlj")
        val t = rs.lib.mp.json.JsonLoadTask(url)
        t.onFinishCallback = object : Task.FinishCallback {
            override fun onFinish(event: TaskEvent) {
                if (!t.isSuccess()) return
                onManifestJsonReady(t.jsonObject)
            }
        }
        add(t, false, "successive")
    }

    private fun onManifestJsonReady(json: JsonObject) {
        // A manifest without "version" counts as 1, so it only triggers a redownload if the local
        // version is below 1.
        val version = JsonUtil.getInt(json, "version", 1)
        val info = LandscapeInfoCollection.get(landscapeId) as LandscapeInfo
        // An equal or newer local version changes nothing. For example, local 3 against server 4
        // sets the flag and applies the info.
        if (info.manifest.version < version) {
            info.isRedownloadPending = true
            info.apply()
        }
    }
}
