/*
 * Keeps all measurements in one JSON file in the app's files directory. load() decodes it with
 * MeasurementCodec and, if that fails, moves the file aside and returns an empty list. add() and
 * delete() are load-change-save sequences under this instance's lock.
 */
package de.welranex.ladecheck

import android.content.Context
import android.util.Log
import java.io.File
import java.util.UUID

// Atomare Messungsspeicherung in files/messungen.json.
// Eine defekte Datei wird gesichert, nicht gelöscht.
class Store(private val ctx: Context) {

    private val file = File(ctx.filesDir, "messungen.json")

    @Synchronized
    fun load(): List<Measurement> {
        if (!file.exists()) return emptyList()
        return try {
            MeasurementCodec.fromJson(file.readText(Charsets.UTF_8))
        } catch (e: Exception) {
            Log.w(TAG, "messungen.json unlesbar, wird gesichert: ${e.javaClass.simpleName}")
            // The timestamp in the name keeps earlier backups from being overwritten.
            val bak = File(ctx.filesDir, "messungen.defekt-${System.currentTimeMillis()}.json")
            file.renameTo(bak)
            emptyList()
        }
    }

    @Synchronized
    fun save(list: List<Measurement>) {
        val tmp = File(ctx.filesDir, "messungen.json.tmp")
        tmp.writeText(MeasurementCodec.toJson(list), Charsets.UTF_8)
        // Writing to a temp file first means a failed write leaves the old file intact; only if
        // the rename fails is the file written directly.
        if (!tmp.renameTo(file)) {
            // Fallback: direkt schreiben
            file.writeText(MeasurementCodec.toJson(list), Charsets.UTF_8)
            tmp.delete()
        }
    }

    @Synchronized
    fun add(m: Measurement) {
        val list = load().toMutableList().also { it.add(m) }
        // Keeps the newest entries: with 50 stored, adding one drops the oldest.
        save(list.takeLast(MAX_MEASUREMENTS))
    }

    @Synchronized
    fun delete(id: String) {
        save(load().filterNot { it.id == id })
    }

    /**
     * Dashes removed leave 32 hex characters, cut to 24.
     */
    fun newId(): String = UUID.randomUUID().toString().replace("-", "").take(24)

    companion object {
        private const val TAG = "DwLadeCheck"
        const val MAX_MEASUREMENTS = 50
    }
}
