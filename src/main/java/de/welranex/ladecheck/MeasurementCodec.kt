package de.welranex.ladecheck

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Speicherformat der Messungen (FORMAT v1). Gespeichert werden nur die
 * Messzeilen; die Vergleichszahlen werden beim Laden neu gerechnet.
 */
object MeasurementCodec {

    /** Obergrenze der eingelesenen Zeilen je Messung. */
    const val MAX_ROWS = 2000

    fun toJson(list: List<Measurement>): String = JSONObject().apply {
        // Version 1 is written, but fromJson neither reads nor checks it.
        put("version", 1)
        put("measurements", JSONArray().apply {
            list.forEach { m ->
                put(JSONObject().apply {
                    put("id", m.id)
                    put("label", m.label)
                    put("startedAt", m.startedAt)
                    put("plugType", m.plugType)
                    put("unit", m.unit.name)
                    put("rows", JSONArray().apply {
                        m.rows.forEach { r ->
                            // Feste Positionen: tSec, ma, mv, tempDeci, level, charging(0/1)
                            put(JSONArray().apply {
                                put(r.tSec)
                                // A missing current is stored as -1. On reading, every negative
                                // value becomes missing again.
                                put(if (r.ma == Row.NO_CURRENT) -1 else r.ma)
                                put(r.mv)
                                put(r.tempDeci)
                                put(r.level)
                                put(if (r.charging) 1 else 0)
                            })
                        }
                    })
                })
            }
        })
    }.toString()

    /** Gibt nur zurück, was sich sicher einlesen ließ – eine defekte Eintragung
     * verwirft genau sich, nicht den Rest. */
    @Throws(JSONException::class)
    fun fromJson(text: String): List<Measurement> {
        // Malformed text throws here and loses everything. Only defects inside single entries are
        // skipped one by one.
        val root = JSONObject(text)
        val arr = root.optJSONArray("measurements") ?: return emptyList()
        val out = mutableListOf<Measurement>()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val id = o.optString("id", "")
            // Ids must be 1 to 64 letters, digits, '_' or '-'. Entries with any other id are
            // dropped.
            if (!ID_OK.matches(id)) continue
            val rowsA = o.optJSONArray("rows") ?: continue
            val rows = mutableListOf<Row>()
            // Only the first MAX_ROWS positions are read, and skipped rows still count towards the
            // limit.
            for (j in 0 until minOf(rowsA.length(), MAX_ROWS)) {
                val r = rowsA.optJSONArray(j) ?: continue
                // A row needs all six positions; any extra positions are ignored.
                if (r.length() < 6) continue
                rows += Row(
                    tSec = r.optInt(0),
                    ma = r.optInt(1, -1).let { if (it < 0) Row.NO_CURRENT else it },
                    mv = r.optInt(2),
                    tempDeci = r.optInt(3),
                    level = r.optInt(4),
                    charging = r.optInt(5) == 1
                )
            }
            // A measurement without usable rows is dropped.
            if (rows.isEmpty()) continue
            // A missing or unknown unit name becomes UNKNOWN.
            out += Measurement(
                id = id,
                // Begrenzt: der Name landet im Kopf jeder Karte und jedes Berichts.
                label = o.optString("label", "").take(80),
                startedAt = o.optLong("startedAt", 0L),
                plugType = o.optInt("plugType", 0),
                unit = CurrentUnit.entries.firstOrNull { it.name == o.optString("unit") }
                    ?: CurrentUnit.UNKNOWN,
                rows = rows
            )
        }
        return out
    }

    /** Nur harmlose Zeichen als id zulassen. */
    private val ID_OK = Regex("^[A-Za-z0-9_-]{1,64}$")
}
